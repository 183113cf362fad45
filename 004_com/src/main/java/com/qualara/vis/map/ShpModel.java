/*
 * Wraps one shapefile path and reads facts about it lazily, caching each result in a field on
 * first request. Bounds and the three longitude flags come from one full load through
 * EsriShapefileReader, which getBounds triggers. The flag getters call getBounds first, so no call
 * order is required. Attribute names and typed attributes are read from the companion table whose
 * name is the shp name with its suffix swapped for "dbf". The layer type comes from the shape-type
 * integer in the shp header and is read at most once.
 */
package com.qualara.vis.map;

import com.qualara.vis.map.model.SHPConstants;
import com.qualara.vis.maptool.DataBundle;
import com.qualara.vis.maptool.EsriShapefileReader;
import com.qualara.vis.maptool.MapDataBundle;
import com.qualara.vis.maptool.MapLayerType;
import com.qualara.vis.maptool.PortableDataInputStream;

import java.awt.geom.Rectangle2D;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class ShpModel {
    private String[] attributeNames;
    
    private java.awt.geom.Rectangle2D bounds;
    
    /**
     * Set together by initializeCoordinateInfo and meaningful only once bounds is non-null.
     */
    private boolean isSuitiableForLongitudeShift, isAmericasLongitude , isEurasiaLongitude;
    
    private Attribute[] attributes;

    
    /**
     * Loads the whole shapefile, copies the flags, and assigns bounds last, because getBounds
     * treats a null bounds as "not loaded yet". An IOException propagates and leaves bounds null.
     */
    private void initializeCoordinateInfo(String fileName) throws IOException{
        MapDataBundle bundle;
            bundle = EsriShapefileReader.loadShapeFile(new File(fileName));
 
            isSuitiableForLongitudeShift = bundle.isSuitableForLongitudeShift();
            isAmericasLongitude = bundle.isAmericasLongitude();
            isEurasiaLongitude = bundle.isEurasiaLongitude();
            
       bounds = bundle.getBounds();
    }
    
    /**
     * getBounds is called only for its side effect of loading the flags on first use.
     */
    public boolean isXSuitableForShift() throws IOException {
        getBounds();
        return isSuitiableForLongitudeShift;
    }
    
    public boolean isAmericasLongitude() throws IOException {
        getBounds();
        return isAmericasLongitude;
    }

    public boolean isEurasiaLongitude() throws IOException {
        getBounds();
        return isEurasiaLongitude;
    }
    
    /**
     * While bounds is null each call retries the load, so a failed load is attempted again on the
     * next call.
     */
    public java.awt.geom.Rectangle2D getBounds() throws IOException{
        if(bounds == null)
            initializeCoordinateInfo(file.getAbsolutePath());
        return bounds;
    }
    
    
    /**
     * The suffix test lowercases the name, but the prefix is cut from the original name:
     * "Roads.SHP" passes, the prefix is "Roads.", and the table looked for is "Roads.dbf". A
     * non-shp name or an unreadable table both yield null.
     */
    private String[] getAttributeNames(String fileName) {
        if(!fileName.toLowerCase(Locale.US).endsWith(SHP_EXT))
            return null;
        
        String prefix = fileName.substring(0, fileName.length() - SHP_EXT.length());
        String dbfName = prefix + DBF_EXT;
        
        DataBundle data =null;
        File dbf = new File(dbfName);
        try {
            data = EsriShapefileReader.loadDataFile(dbf);
        } catch(IOException e) {
            return null;
        }
        return data.getAttributeNames();
    }
    
    /**
     * Reads only the header, not the records; shape types other than point, polyline and polygon,
     * and any read failure, give null.
     */
    private MapLayerType getMapLayerTypeFromShapefile(String fileName) {
        MapLayerType layerType = null;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(fileName);
            BufferedInputStream bs = new BufferedInputStream(fin);
            PortableDataInputStream pds = new PortableDataInputStream(bs);
            final int shapeTypeOffset = 32;
            //skip the header fields that precede the shape type field in the Shapefile header
            pds.skipBytes(shapeTypeOffset);
            //This is the shape type field in the Shapefile, an integer stored little-endian
            int shapeType = pds.readSwappedInt();
            fin.close();
            switch(shapeType) {
                case SHPConstants.POINT:
                    layerType = MapLayerType.POINT;
                    break;
                case SHPConstants.POLYLINE:
                    layerType = MapLayerType.LINE;
                    break;
                case SHPConstants.POLYGON:
                    layerType = MapLayerType.AREA;
                    break;
                default:
                    break;
            }
        } 
        catch(FileNotFoundException e) {
            //the layer type stays unknown (null)
        } 
        catch(IOException e) {
            //the layer type stays unknown (null)
        }
        return layerType;

        
    }

    /**
     * Chosen per column by getType from the table's type strings.
     */
    public static enum Type { STRING, FLOAT, DOUBLE }
    
    /**
     * One table column reduced to its distinct values, kept in first-seen order.
     */
    public static class Attribute {
        String name;
        Type type;
        LinkedHashSet values;
        
        Attribute(String name, Type type, Object[] values) {
            this.name = name;
            this.type = type;
            loadValues(values);
        }
        
        /**
         * The three branches build the set the same way, and duplicates are dropped. A null type
         * matches no branch, so values is left null.
         */
        private void loadValues(Object[] data) {
            if(type == Type.STRING) {
                // With capacity equal to the input length and load factor 1, every value fits
                // without the set rehashing.
                values = new LinkedHashSet(data.length, (float)1);
                for(int i = 0; i < data.length; i++)
                   values.add(data[i]);
            }

            else if(type == Type.FLOAT){
                values = new LinkedHashSet(data.length, (float)1);
                for(int i = 0; i < data.length; i++)
                   values.add(data[i]);
            }
            
            else if(type == Type.DOUBLE){
                values = new LinkedHashSet(data.length, (float)1);
                for(int i = 0; i < data.length; i++)
                   values.add(data[i]);
            }
        }
        
        public String getName() {
            return name;
        }
        
        public Type getType() {
            return type;
        }
        
        public Set getValues() {
            return values;
        }
        
        public int getNumberOfUniqueValues() {
            return values.size();
        }

        /**
         * Joins up to the first five distinct values with ", ". For example, column values A, B,
         * A, C give "A, B, C"; an empty set gives null.
         */
        public String getSampleValues() {
            if(values.isEmpty()) {
                return null;
            }
            else {
                Object[] valValues = values.toArray();
                int maxNumberOfSampleValues = Math.min(5, valValues.length);
                StringBuilder buff = new StringBuilder(valValues[0].toString());
                for(int i = 1; i < maxNumberOfSampleValues; i++) {
                    buff.append(", ")
                        .append(valValues[i]);
                }
                return buff.toString();
            }
        }
    }

    public ShpModel(File shapeFile) {
        this.file = shapeFile;
    }

    public String getPath() {
        return file.getParent();
    }
    
    /**
     * Set once by the constructor; every lookup works from its absolute path.
     */
    File file;
    
    public String getFileName() {
        return file.getName();
    }

    public File getFilePath() {
        return file.getParentFile();
    }
    
    /**
     * The array is cached only when the table loads. A non-shp name or an IOException returns null
     * without caching, so the next call tries again. Attribute i pairs names[i], typeStrings[i]
     * and values[i], so the bundle's data must be indexed by column.
     */
    public Attribute[] getAttributes() {
        String fileName = file.getAbsolutePath();
        if(attributes == null) {
            if(!fileName.toLowerCase(Locale.US).endsWith(SHP_EXT)) {
                return null;
            }
            String prefix = fileName.substring(0, fileName.length() - SHP_EXT.length());

            File dbfFile = new File(prefix + DBF_EXT);

            String[] names = null;
            String[] typeStrings = null;
            Object[][] values = null;

            DataBundle attributeBundle = null;
            try {
                attributeBundle = EsriShapefileReader.loadDataFile(dbfFile);
            } catch(IOException e) {
                return null;
            }
            names = attributeBundle.getAttributeNames();
            typeStrings = attributeBundle.getAttributeTypes();
            values = attributeBundle.getData();
            attributes = new Attribute[names.length];
            for(int i = 0; i < names.length; i++) {
                Type type = getType(typeStrings[i]);
                attributes[i] = new Attribute(names[i], type, values[i]);
            }
        }
        return attributes;
    }

    /**
     * Exact, case-sensitive matches; any other string gives null.
     */
    private Type getType(String typeString) {
        if("String".equals(typeString)) {
            return Type.STRING;
        }
        else if("float".equals(typeString)) {
            return Type.FLOAT;
        }
        else if("double".equals(typeString)) {
            return Type.DOUBLE;
        }
        else {
            return null;
        }
    }

    /**
     * Null doubles as "not read yet", so a failed read is retried on each call.
     */
    public String[] getAttributeNames() {
        if(attributeNames == null) {
            String fileName = file.getAbsolutePath();
            attributeNames = getAttributeNames(fileName);
        }
        return attributeNames;
    }    
    
    private static final String SHP_EXT = "shp";
    private static final String DBF_EXT = "dbf";
    private MapLayerType layerType;
    /**
     * A separate flag is needed because layerType may legitimately stay null, and it keeps the
     * header from being read more than once, even after a failure.
     */
    private boolean isLayerTypeRead;

    public MapLayerType getMapLayerType() {
        String fileName = file.getAbsolutePath();
        if(!isLayerTypeRead) {
            isLayerTypeRead = true;
            layerType = getMapLayerTypeFromShapefile(fileName);
        }
        return layerType;
    }
}
