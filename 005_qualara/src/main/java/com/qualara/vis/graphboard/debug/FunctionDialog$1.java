package com.qualara.vis.graphboard.debug;

/*synthetic*/
class FunctionDialog$1 {

}
