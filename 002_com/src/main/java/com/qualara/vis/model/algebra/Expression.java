/*
 * Defines an algebra expression whose compute evaluates it to a VarSet, failing on incompatible
 * domains or variables.
 */
package com.qualara.vis.model.algebra;

import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.IncompatibleVariablesException;
import com.qualara.vis.util.Copyright;

@Copyright("(C) Example Vendor")
interface Expression {
    VarSet compute() throws IncompatibleDomainException, IncompatibleVariablesException;
}
