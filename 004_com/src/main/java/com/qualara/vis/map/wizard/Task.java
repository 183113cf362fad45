/*
 * Keeps seven shared Task instances, each pairing a localized name with a localized description
 * looked up through MapLocalization. The static initializer builds them all once and records the
 * default locale. Each static getter first checks whether the default locale has changed and, if
 * so, rebuilds every task before returning its cached instance. The cached tasks and the recorded
 * locale are static state shared by all getters.
 */
package com.qualara.vis.map.wizard;

import java.util.Locale;

/**
 * A task the wizard can walk through, with its localized name and description.
 *
 */
class Task {
    private final String name;
    private final String description;

    private static Task smoothMapTask;
    private static Task editFeatureLabelTask;
    private static Task mergeFeaturesTask;
    private static Task moveFeaturesTask;
    private static Task deleteFeaturesTask;
    private static Task deleteElementsTask;
    private static Task setProjectionTask;

    /**
     * Default locale when the tasks were last built. It is compared by reference, so setting an
     * equal but distinct Locale object also triggers a rebuild.
     */
    private static Locale defaultLocale;

    static {
        rebuildAllTasks();
    }

    /**
     * Replaces each cached task with a new instance built from the current localized strings, then
     * records the locale. A caller still holding an older Task keeps its old text.
     */
    private static void rebuildAllTasks() {
        smoothMapTask = new Task(MapLocalization.getLocalizedMessage("smoothMap"),
                MapLocalization.getLocalizedMessage("smoothMapDes"));
        editFeatureLabelTask = new Task(MapLocalization.getLocalizedMessage("editFeatureLabel"),
                MapLocalization.getLocalizedMessage("editFeatureLabelDes"));
        mergeFeaturesTask = new Task(MapLocalization.getLocalizedMessage("mergeFeatures"),
                MapLocalization.getLocalizedMessage("mergeFeaturesDes"));
        moveFeaturesTask = new Task(MapLocalization.getLocalizedMessage("moveFeatures"),
                MapLocalization.getLocalizedMessage("moveFeaturesDes"));
        deleteFeaturesTask = new Task(MapLocalization.getLocalizedMessage("deleteFeatures"),
                MapLocalization.getLocalizedMessage("deleteFeaturesDes"));
        deleteElementsTask = new Task(MapLocalization.getLocalizedMessage("deleteIndividualElements"),
                MapLocalization.getLocalizedMessage("deleteIndividualElementsDes"));
        setProjectionTask = new Task(MapLocalization.getLocalizedMessage("setProjection"),
                MapLocalization.getLocalizedMessage("setProjectionDes"));
        defaultLocale = Locale.getDefault();
    }

    /**
     * Stores both strings as given, with no lookup, so tasks built this way do not follow locale
     * changes.
     */
    Task(final String name, final String description) {
        this.name = name;
        this.description = description;
    }

    String getName() {
        return name;
    }

    String getDescription() {
        return description;
    }

    // The following methods recreate a task when the default locale has changed,
    // without making users construct a new instance every time they access these tasks.

    private static void rebuildIfLocaleChanged() {
        if (defaultLocale != Locale.getDefault()) {
            // Every task is rebuilt and the locale recorded, so later calls of any getter return
            // the cached instances again.
            rebuildAllTasks();
        }
    }

    /**
     * Because of the locale check, the instance returned here can differ from one returned before
     * the default locale changed.
     */
    static Task getSmoothMapTask() {
        rebuildIfLocaleChanged();
        return Task.smoothMapTask;
    }

    static Task getEditFeatureLabelTask() {
        rebuildIfLocaleChanged();
        return Task.editFeatureLabelTask;
    }
    
    static Task getMergeFeaturesTask() {
        rebuildIfLocaleChanged();
        return Task.mergeFeaturesTask;
    }
    
    static Task getMoveFeaturesTask() {
        rebuildIfLocaleChanged();
        return Task.moveFeaturesTask;
    }
    
    static Task getDeleteFeaturesTask() {
        rebuildIfLocaleChanged();
        return Task.deleteFeaturesTask;
    }
    
    static Task getDeleteElementsTask() {
        rebuildIfLocaleChanged();
        return Task.deleteElementsTask;
    }
    
    static Task getSetProjectionTask() {
        rebuildIfLocaleChanged();
        return Task.setProjectionTask;
    }
}
