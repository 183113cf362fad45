package com.qualara.vis.model.statistics;

// Synthetic class
class TreeLayout$1
{
}
