package com.qualara.vis.graphboard.debug;

/*synthetic*/
class DiagonalLineDialog$1 {

}
