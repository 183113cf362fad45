/*
 * Translates between a point element's binning statistic and aesthetics and the flat key/value map
 * that the scatter options palette edits. fillAttributeHolder reads the point's first statistic,
 * its bin counts and any saturation or brightness color component into a map, and stores that map
 * in attributeHolder. loadData then turns the map into the m_ fields, filling in defaults. apply
 * works the other way: it takes the view's map of string values and creates a bin statistic if
 * none exists. It then writes location, grid and per-axis counts, swaps the size or color
 * aesthetic to match the chosen marker, and adds the binning legend targets. All of these steps
 * work on the editor's visualization specification, which is reached through m_editorInfo.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.factory.agents.BinElementAgent;
import com.qualara.charteditor.util.ColorDecoder;
import com.qualara.charteditor.util.ExtensionResolver;
import com.qualara.charteditor.util.FrameUtil;
import com.qualara.charteditor.util.StyleCycleMgr;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentType;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.statistic.BinLocationType;
import com.qualara.vis.specification.statistic.BinMethodType;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.GridType;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.HashMap;

public class ScatterOptionsModel extends PaletteModel {

	// BIN MARKER
	static final int SIZE = 0;
	/**
	 * SIZE and INTENSITY are the values of m_binMarker; loadData treats any stored marker other
	 * than kSize as INTENSITY.
	 */
	static final int INTENSITY = 1;

	// POSITION
	static final int CENTER = 0;
	/**
	 * CENTER and MEAN are the values of m_binPosition; MEAN is chosen only when the stored
	 * location is BinLocationType.CENTROID.
	 */
	static final int MEAN = 1;
	
	// LAYOUT
	static final int GRID = 0;
	/**
	 * GRID and HEX are the values of m_binLayout; GridType.SQUARE maps to GRID, and any other grid
	 * type, including a missing one, maps to HEX.
	 */
	static final int HEX = 1;
	
	/**
	 * Per-axis bin counts that loadData uses when the map has no Integer under the matching bins
	 * key.
	 */
	public static final int X_BIN_DEFAULT = 30;
	public static final int Y_BIN_DEFAULT = 20;
	public static final int Z_BIN_DEFAULT = 30;
	
	/**
	 * Map keys and string values shared by fillAttributeHolder, loadData and the map passed to
	 * apply.
	 */
	static String kBinMarker = "binMarker";
	static String kXaxisBins = "bins-x";
	static String kYaxisBins = "bins-y";
	static String kZaxisBins = "bins-z";
	static String kTrue = "true";
	static String kFalse = "false";
	static String kIntensity = "intensity";
	static String kSize = "size";
	static String kCentroid = "centroid";
	static String kHexagonal = "hex";
	static String kRectangular = "square";
	static String kLocation = "location";
	static String kGrid = "grid";
	static String kSaturation = "saturation";
	static String kBrightness = "brightness";
	
	/**
	 * Palette state filled by loadData; the initial counts of 1 only last until the first loadData
	 * call, which replaces them with stored values or the defaults.
	 */
	int m_binMarker = SIZE;
	int m_binPosition = CENTER;
	int m_binLayout = GRID;
	int m_xAxisBins = 1;
	int m_yAxisBins = 1;
	int m_zAxisBins = 1;
	/**
	 * Set by fillAttributeHolder: Z bins are enabled once a non-categorical Z variable is seen,
	 * and X bins are disabled when a Z variable exists and X is categorical; neither flag is reset
	 * there.
	 */
	boolean m_enableXaxisBins = true;
	boolean m_enableZaxisBins = false;
	
	EditorInfo m_editorInfo = null;
	/**
	 * ScatterOptionsPalette.apply clears this before it loops over the selection.
	 */
	boolean m_hasApplied = false;

	public ScatterOptionsModel(EditorInfo editorInfo) {
		m_editorInfo = editorInfo;
	}
	
	public void initialize() {
	
	}

	/**
	 * Rebuilds the palette fields from the map held by attributeHolder, reassigning every field so
	 * values from an earlier selection do not carry over. For example, a map holding only bins-x =
	 * 12 gives m_xAxisBins 12, m_yAxisBins 20, m_zAxisBins 30, marker SIZE, position CENTER and
	 * layout HEX.
	 */
	public void loadData() {
		HashMap map = attributeHolder.getMap();       

		// Get the basics from the map
		m_binMarker = SIZE;
		// fillAttributeHolder only ever stores intensity, so an absent marker means size.
		String binMarker = (String) map.get(kBinMarker);
		if (binMarker != null && !binMarker.equals(kSize)) {
			m_binMarker = INTENSITY;
		}

		// Location
		BinLocationType locationType = (BinLocationType) map.get(kLocation);
		m_binPosition = (locationType != null && (locationType == BinLocationType.CENTROID)) ?
		    MEAN : CENTER; // default			

		// Layout
		GridType gridType = (GridType) map.get(kGrid);
		m_binLayout =  (gridType != null && (gridType == GridType.SQUARE)) ?
		    GRID : HEX; // default			

		// Set the counts
		m_xAxisBins = getIntKey(map, kXaxisBins, X_BIN_DEFAULT);
		m_yAxisBins = getIntKey(map, kYaxisBins, Y_BIN_DEFAULT);
		m_zAxisBins = getIntKey(map, kZaxisBins, Z_BIN_DEFAULT);

	}
	
	/**
	 * Returns the Integer stored under key, or defaultValue when the map is null, the key is
	 * absent or the value has another type, such as a String.
	 */
	private int getIntKey(HashMap map, String key, int defaultValue) {
		int store = defaultValue;
		if (map != null) {
			Object obj = map.get(key);
			if (obj != null && obj instanceof Integer) {
				store = ((Integer)obj).intValue();
			}
		}
		return store;
	}

	public boolean needDisableAll() {
		return false;
	}

	/**
	 * Reads the first statistic of a point specification into a new map and appends it to
	 * attributeHolder; other specification types are ignored. Only values that are present are
	 * stored, so loadData's defaults cover the rest.
	 */
	public void fillAttributeHolder(ISelectedItem item, AbstractSpecification spec) {
		
		if (!(spec instanceof PointSpecification)) {
			return;
		}
		
		PointSpecification pspec = (PointSpecification) spec;
		HashMap map = new HashMap();
		
		if (pspec != null) {
					
			// Add what we need for the palette fields
			BinStatisticSpecification bspec = null;
			// Only the first statistic is considered; a point whose first statistic is not a bin
			// statistic contributes no bin settings.
			StatisticSpecification stat = (pspec.getStatistics().length > 0) ? pspec.getStatistics()[0] : null;
			if (stat != null && stat instanceof BinStatisticSpecification) {
				bspec = (BinStatisticSpecification) stat; 
			
				// Get location
				BinLocationType location = bspec.getLocation();
				if (location != null) {
					map.put(kLocation, location);
				}

				// Get grid
				GridType gridType = bspec.getGridType();
				if (gridType != null) {
					map.put(kGrid, gridType);
				}
				
				// Get bins
				int [] bins = bspec.getBinCount();
				if (bins != null) {
					if (bins.length > 0) {
						map.put(kXaxisBins, new Integer(bins[0]));
					}
					if (bins.length > 1) {
						map.put(kYaxisBins, new Integer(bins[1]));
					}
					if (bins.length > 2) {
						map.put(kZaxisBins, new Integer(bins[2]));
					}
				}
			}
					
			// Marker is either color (i.e. intensity) or size
			AestheticSpecification[] aesthetics = pspec.getAestheticSpecifications();
			// The first color component of type saturation or brightness marks the point as
			// intensity-binned; other component types do not.
			for (int i =0; i < aesthetics.length; i++) {
				if (aesthetics[i] instanceof ColorComponentAestheticSpecification &&
					 ( ((ColorComponentAestheticSpecification)aesthetics[i]).getType().equals(ColorComponentType.SATURATION) 
						|| ((ColorComponentAestheticSpecification)aesthetics[i]).getType().equals(ColorComponentType.BRIGHTNESS) ) ) {
					map.put(kBinMarker, kIntensity); // note: Only need to store intensity, size is assumed otherwise
					break;
				}
			}
			
		}
		
		// Check if Z is non-categorical
		VariableSpecification zVar = pspec.getZ();
		// A Z variable whose categorical flag is null leaves Z bins disabled.
		if (zVar != null && zVar.getCategorical() == Boolean.FALSE) {
			m_enableZaxisBins = true;
		}
		if (zVar != null && pspec.getX() != null && pspec.getX().getCategorical() == Boolean.TRUE) {
			m_enableXaxisBins = false;
		}

		attributeHolder.addAttributeMap(map);				
		
	}

	/**
	 * Applies the view's edited values to one selected point and skips non-point specifications.
	 * Binning is modified first so that the aesthetics it adds or removes are in place when the
	 * legend frame looks for them.
	 */
	public void apply(HashMap map, Specification spec) {

		if (!(spec instanceof PointSpecification)) {
			return;
		}
		
		PointSpecification pspec = (PointSpecification) spec;
		
		if (pspec != null) {

     		// Should have binning now, possibly default
			modifyBinning(pspec, map);
			
			// Adjust legend
			updateBinningLegendFrame(pspec, true);
			
		}

	}

	void removeBinning(PointSpecification pspec) {
					
		// Remove binning
		pspec.remove((pspec.getStatistics().length > 0) ? (BinStatisticSpecification) pspec.getStatistics()[0] : null);
		
		// Clear the immutable bit
		int immutables = StyleCycleMgr.getImmutables(pspec);
		if (immutables != 0) {
			StyleCycleMgr.setImmutables(pspec, immutables & ~0x20, true);
		}		

	}


	/**
	 * Makes sure the point has a bin statistic, then applies each map key in turn. A new statistic
	 * uses the aggregate method with counts {0,0}, or {0,0,0} when the graph is 3D, so the Z key
	 * only takes effect on 3D charts.
	 */
	private void modifyBinning(PointSpecification pspec, HashMap map) {
		
		// The style is read before any aesthetic changes; its color later decides whether
		// applyBinColorStyle uses saturation or brightness.
		StyleSpecification styl = pspec.getStyle("");
		VisualizationSpecification vspec = getVisSpec();
		GraphSpecification gspec = TrinityUtil.getGraphSpec(vspec);
		
		// Get statistic, or create if not found
		BinStatisticSpecification bspec = null;
		StatisticSpecification stat = (pspec.getStatistics().length > 0) ? pspec.getStatistics()[0] : null;
		if (stat != null && stat instanceof BinStatisticSpecification) {
			bspec = (BinStatisticSpecification) stat; 
		} 
		if (bspec == null) {
			// Default to aggregate
			bspec = new BinStatisticSpecification();
			bspec.setMethod(BinMethodType.AGGREGATE);
			int [] bins = {0,0}; 
			if (TrinityUtil.is3DChart(gspec)) {
				int [] binsZ = {0,0,0}; 
				bins = binsZ;
			} 
			bspec.setBinCount(bins);
			pspec.addStatistic(bspec);
		}
		
		// Location
		applyBinStatChange(map, bspec, kLocation);
			
		// Layout
		applyBinStatChange(map, bspec, kGrid);
		
		applyBinStatChange(map, bspec, kXaxisBins);
		applyBinStatChange(map, bspec, kYaxisBins);
		applyBinStatChange(map, bspec, kZaxisBins);
		
		// Marker		
		String newBinMarker = (String) map.get(kBinMarker);
		// A missing marker leaves the existing size or color aesthetic as it is. kSize removes the
		// first color component and its legend target before applying the size style; any other
		// value removes the first size aesthetic and applies a color ramp.
		if (newBinMarker != null) {
			if (newBinMarker.equals(kSize)) {
				// Make sure size exists, remove color
				ColorComponentAestheticSpecification cspec =   (ColorComponentAestheticSpecification) TrinityUtil.findFirstDescendantOfType(pspec, ColorComponentAestheticSpecification.class);
				// The legend target is deleted before the aesthetic is removed from the point, so
				// no legend target is left pointing at a removed aesthetic.
				TrinityUtil.deleteLegendTargetFor(vspec, cspec);
				if (cspec != null) {
					pspec.remove(cspec);
				}
				BinElementAgent.applyBinSizeStyle(pspec, styl);	
			} else {
				// Make sure color exists, remove size
				SizeAestheticSpecification aspec =  (SizeAestheticSpecification) TrinityUtil.findFirstDescendantOfType(pspec, SizeAestheticSpecification.class);
				TrinityUtil.deleteLegendTargetFor(vspec, aspec);
				if (aspec != null) {
					pspec.remove(aspec);
				}
				applyBinColorStyle(pspec, styl);
			}
		}
		
		// Update the point style for binning
		BinElementAgent.updatePointStyle(true, pspec);	

	}

	/**
	 * Writes one map entry into the statistic. A non-empty string sets the value, a missing key
	 * zeroes that axis's count if the array is long enough, and an empty string changes nothing.
	 * For example, bins-y = "15" on counts {30,20} gives {30,15}, while an absent bins-z on
	 * {30,20} is ignored because the array has only two slots.
	 */
	void applyBinStatChange(HashMap map, BinStatisticSpecification bspec, String key) {
		
		String value = (String) map.get(key);
		if (value != null && value.length() > 0) {

			if (key.equals(kLocation)) {
								
				// Location
				bspec.setLocation(value.equals(kGrid) ? BinLocationType.GRID : BinLocationType.CENTROID);
				
			} else if (key.equals(kGrid)) {
				
				// Layout
				bspec.setGridType(value.equals(kRectangular) ? GridType.SQUARE : GridType.HEX);

			} else if (key.equals(kXaxisBins)) {
				// The existing array is edited in place and set back; a null array is replaced
				// with three zeros so the count can still be stored. Integer.parseInt throws
				// NumberFormatException for non-numeric text, and that exception propagates out of
				// apply.
				int [] bins = bspec.getBinCount();
				if (bins == null) {
					bins = new int[3];
				}
				bins[0] = Integer.parseInt(value);
				bspec.setBinCount(bins);
				
			} else if (key.equals(kYaxisBins)) {
				int [] bins = bspec.getBinCount();
				if (bins == null) {
					bins = new int[3];
				}
				bins[1] = Integer.parseInt(value);
				bspec.setBinCount(bins);
				
			} else if (key.equals(kZaxisBins) && bspec.getBinCount().length > 2) {
				int [] bins = bspec.getBinCount();
				if (bins == null) {
					bins = new int[3];
				}
				bins[2] = Integer.parseInt(value);
				bspec.setBinCount(bins);
				
			}
			
		} else if (value == null) {
			
			// Zero these out
			if (key.equals(kXaxisBins)) {
				int [] bins = bspec.getBinCount();
				if (bins != null && bins.length > 0) {
					bins[0] = 0;
					bspec.setBinCount(bins);					
				}
				
			} else if (key.equals(kYaxisBins)) {
				int [] bins = bspec.getBinCount();
				if (bins != null && bins.length > 1) {
					bins[1] = 0;
					bspec.setBinCount(bins);					
				}
				
			} else if (key.equals(kZaxisBins)) {
				int [] bins = bspec.getBinCount();
				if (bins != null && bins.length > 2) {
					bins[2] = 0;
					bspec.setBinCount(bins);					
				}
				
			}
			
		}

	}

	/**
	 * Applies a color ramp from .1 to 0.9 on the component chosen by getBinningRenderer; for
	 * brightness the ramp is reversed, running from 0.9 down to .1.
	 */
	void applyBinColorStyle(PointSpecification pspec, StyleSpecification styl) {
				
		String colorStr = getBinningRenderer(styl);
		
		String start = ".1";
		String end = "0.9";
		
		if (colorStr.equals(kBrightness)) {
			start = "0.9";
			end = ".1";			
		}
				
		BinElementAgent.applyBinStyle(pspec, colorStr, start, end);
	
	}
	
	 /**
	  * When turnOn is true, adds or replaces the default binning legend frame, titled from
	  * ScatterBinLegendTitle. It then gives the frame a legend target for the first size aesthetic
	  * and the first color component, unless a target for that aesthetic already exists in the
	  * visualization. When turnOn is false, removes the frame found by the frameLegendBin
	  * extension key from its parent.
	  */
	 private void updateBinningLegendFrame(PointSpecification pspec, boolean turnOn) {
	 	LegendSpecification lspec = (LegendSpecification) ExtensionResolver.getSpecByExtensionKey(getVisSpec(), "frameLegendBin");
	 	if (turnOn) {			
			boolean replaceExisting = true;
			lspec = FrameUtil.addDefaultLegendFrameAsNeeded(pspec, VariableUtil.getFirstSubgroupAestheticSpec(pspec), true, UILocale.getLabel("ScatterBinLegendTitle"), replaceExisting);

			// Add size and color
			SizeAestheticSpecification aestheticSpec = (SizeAestheticSpecification) TrinityUtil.findFirstDescendantOfType(pspec, SizeAestheticSpecification.class);
			ColorComponentAestheticSpecification colorSpec = (ColorComponentAestheticSpecification)  TrinityUtil.findFirstDescendantOfType(pspec, ColorComponentAestheticSpecification.class);
			
			// Does it exist already?
			if (aestheticSpec != null) {
				// Existing targets are reused, so repeated applies do not add duplicate legend
				// entries.
				LegendTargetSpecification target = FrameUtil.findLegendTargetFor(getVisSpec(), aestheticSpec);
				if (target == null) {
					target = new LegendTargetSpecification();
					target.setTarget(aestheticSpec);
					lspec.addLegendTarget(target);
				}
			}
			if (colorSpec != null) { 
				LegendTargetSpecification target = FrameUtil.findLegendTargetFor(getVisSpec(), colorSpec);
				if (target == null) {
					target = new LegendTargetSpecification();
					target.setTarget(colorSpec);
					lspec.addLegendTarget(target);
				}
			}
			

		} else {
			// Turn off: remove binning legend
			if (lspec != null) {
				((VisualizationSpecification) lspec.getParent()).remove(lspec);
			}
		}
		
 	}
	
	/**
	 * Defaults to saturation when there is no style; otherwise ColorDecoder derives the renderer
	 * name from the style's color.
	 */
	String getBinningRenderer(StyleSpecification styl) {
		
		String colorStr = kSaturation;
		if (styl != null) {
			colorStr = ColorDecoder.getBinningRenderer(ColorDecoder.getColor(ColorDecoder.getProperStyleColor(styl)));
		}
		return colorStr;
		
	}
		
	private VisualizationSpecification getVisSpec() {
		return m_editorInfo.getVisualizationSpecification();
	}
	
}
