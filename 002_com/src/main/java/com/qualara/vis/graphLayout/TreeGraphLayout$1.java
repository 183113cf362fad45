package com.qualara.vis.graphLayout;

/* Synthetic class */
class TreeGraphLayout$1 {}
