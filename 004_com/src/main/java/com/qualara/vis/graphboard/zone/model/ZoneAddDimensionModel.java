package com.qualara.vis.graphboard.zone.model;

/**
 * This class represents a virtual Model for the add dimension variable zone which allows users
 * to easily put more columns of variables on a graph. Copy and swap checks are delegated to the
 * next dimension model of the container.
 */
public final class ZoneAddDimensionModel extends DelegatedZoneModel {

    public ZoneAddDimensionModel(ZoneModelContainer zoneModelContainer) {
        super(zoneModelContainer);
    }
    
    @Override
    boolean canCopyFrom(ZoneModel proposedSource) {
        // The delegee is looked up afresh on every call, so the answer follows whatever dimension
        // model the container currently holds next; with none, nothing can be copied in.
        final ZoneDimensionModel delegee = getDelegee();
        if (delegee == null) {
            return false;
        }
        return delegee.canCopyFrom(proposedSource);
    }

    @Override
    public boolean canCopy(ZoneVariable poItem) {
        final ZoneDimensionModel delegee = getDelegee();
        if (delegee == null) {
            return false;
        }
        return delegee.canCopy(poItem);
    }

    @Override
    public boolean canSwap(ZoneModel poItem) {
        // With no next dimension model there is nothing to swap with, so swapping is refused
        // rather than attempted.
        final ZoneDimensionModel delegee = getDelegee();
        if (delegee == null) {
            return false;
        }
        return delegee.canSwap(poItem);
    }

    public String getTitle() {
        return "Add Dimension";
    }
    public String getContent() {
        return "";
    }
    
    /**
     * The add-dimension zone is a fixed placeholder and can never be removed.
     */
    public boolean isOkToRemove() {
        return false;
    }
    
    /**
     * It never holds a variable of its own, so there is no value to report.
     */
    public ZoneVariable getValue() {
        return null;
    }
    ZoneDimensionModel getDelegee() {
        return getZoneModelContainer().getNextZoneDimensionModel();
    }

}
