package com.qualara.charteditor.uimodel;

import javax.swing.DefaultSingleSelectionModel;

/**
 * The selection of a picker of images: the index of the image chosen. Listeners hear each
 * change, with this model as the source.
 */
public class DefaultIconSelectionModel extends DefaultSingleSelectionModel {
}
