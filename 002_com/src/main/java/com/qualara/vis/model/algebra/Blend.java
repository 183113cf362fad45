package com.qualara.vis.model.algebra;

import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.IncompatibleVariablesException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.SimpleCases;
import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.model.algebra.domain.Domains;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The binary operator '+'.
 *
 *
 */
final class Blend extends BinaryOperator {
    private static final char BLEND_OPERATOR = '+';

    /**
     * Constructs a term whose operator is {@link #BLEND_OPERATOR}.
     *
     * @param a the first operand
     * @param b the second operand
     */
    Blend(Expression a, Expression b) {
        super(a, b);
    }

    /**
     * Returns the varset that results from applying this operator to a and b.
     * The domain is the blend of the domains of a and b.
     *
     * @param a the first operand
     * @param b the second operand
     * @return the resulting varset
     * @throws IncompatibleDomainException      if the data of the operands cannot be combined
     * @throws IncompatibleVariablesException   if varsets are listwise compatible but coming from different sources
     */
    VarSet evaluate(VarSet a, VarSet b) throws IncompatibleDomainException, IncompatibleVariablesException {
        return makeVarSet(a, b);
    }

    public static VarSet makeVarSet(VarSet a, VarSet b) throws IncompatibleDomainException, IncompatibleVariablesException {
        // If both sides are unity, the left one is returned and no data is combined.
        if (a.isUnity() && b.isUnity()) return a;

        // This runs before lengths are read, so a can change the lengths that the later steps use.
        a.fixLengths(b);

        Domain blendDomain = Domains.blend(a.getDomain(), b.getDomain());
        SimpleCases blendCases = makeBlendCases(a, b);
        DataArray[] blendData = makeBlendData(a, b);
        VarSetInfo blendInfo = makeBlendInfo(a, b);
        return new VarSet(blendDomain, blendCases, blendData, blendInfo);
    }

    private static DataArray[] makeBlendData(VarSet a, VarSet b) throws IncompatibleDomainException {
        int[] reindex = makeReindexing(a, b);
        int degree = a.degree();
        DataArray[] blendData = new DataArray[degree];
        for (int i = 0; i < degree; i++) {
            blendData[i] = a.getData()[i].append(b.getData()[i]);
            blendData[i] = blendData[i].reorder(reindex);
        }
        return blendData;
    }

    /**
     * Merges the two case lists, already sorted ascending, and maps each position in the appended
     * a-then-b data to its merged slot. Ties go to a. For example, a cases {1,3} and b cases {2}
     * give reindex {0,2,1}.
     */
    private static int[] makeReindexing(VarSet a, VarSet b) {
        int aLength = a.getLength();
        int bLength = b.getLength();
        int resultLength = aLength + bLength;

        SimpleCases bCases = b.getCases();
        int ai = 0;
        int bi = 0;
        int[] reindex = new int[resultLength];
        for (int i = 0; i < resultLength; i++) {
            SimpleCases cases = a.getCases();
            if (bi == bLength || (ai < aLength && cases.getCase(ai) <= bCases.getCase(bi))) {
                reindex[ai] = i;
                ai++;
            } else {
                reindex[aLength + bi] = i;
                bi++;
            }
        }
        return reindex;
    }

    private static SimpleCases makeBlendCases(VarSet a, VarSet b) {
        int aLength = a.getLength();
        int bLength = b.getLength();
        int resultLength = aLength + bLength;
        int[] c = new int[resultLength];

        SimpleCases aCases = a.getCases();
        for (int i = 0; i < aLength; i++) {
            c[i] = aCases.getCase(i);
        }
        SimpleCases bCases = b.getCases();
        for (int i = 0; i < bLength; i++) {
            c[i + aLength] = bCases.getCase(i);
        }

        // The merge overwrites the appended copy made above, so c ends up sorted.
        int ai = 0;
        int bi = 0;
        for (int i = 0; i < resultLength; i++) {
            if (bi == bLength || (ai < aLength && aCases.getCase(ai) <= bCases.getCase(bi))) {
                c[i] = aCases.getCase(ai);
                ai++;
            } else {
                c[i] = bCases.getCase(bi);
                bi++;
            }
        }
        return Cases.makeCasesForExactMapping(c);
    }

    private static VarSetInfo makeBlendInfo(VarSet a, VarSet b) throws IncompatibleVariablesException {
        int aLength = a.getLength();
        int bLength = b.getLength();
        // If one side is empty, the other side's info is used unchanged, and no name merging or
        // source check happens.
        if (aLength == 0) return b.getInfo();
        if (bLength == 0) return a.getInfo();
        List<DimensionData> list = new LinkedList<DimensionData>();
        // special cases handled above so simply test at index 0
        VarSetInfo aInfo = a.getInfo();
        VarSetInfo bInfo = b.getInfo();
        DimensionData dimensionData = aInfo.getDimensionData(0);
        // A special first dimension on a means b's dimension metadata is used instead.
        if (dimensionData.isSpecial()) {
            VarSetInfo info = b.getInfo();
            list.addAll(info.getDimensionData());
        } else {
            VarSetInfo info = a.getInfo();
            list.addAll(info.getDimensionData());
        }
        int n = 0;
        for (DimensionData data : list) {
            // Where the names differ they are joined, so "x" and "y" become "x+y"; both sides need
            // at least as many dimensions as the list holds.
            String s1 = a.getInfo().getDimensionData(n).getName();
            String s2 = b.getInfo().getDimensionData(n).getName();
            if (!s1.equals(s2)) {
                data.setName(s1 + BLEND_OPERATOR + s2);
            }
            n++;
        }
        SourceInfo sourceInfo;
        if(aInfo.sourceInfo() == null) sourceInfo = bInfo.sourceInfo();
        else if(bInfo.sourceInfo() == null) sourceInfo = aInfo.sourceInfo();
        else if(!aInfo.sourceInfo().fromSameSourceAs(bInfo.sourceInfo()))
            throw new IncompatibleVariablesException(
                    "listwise", aInfo.sourceInfo().getSourceName(),
                    "listwise", bInfo.sourceInfo().getSourceName());
        // same listwise-source: the "stack" of cases from a are stacked on top of the "stack" from b.
        else {
            // Rows per case on each side; the shorter side has one, e.g. 2 and 1 when a is itself
            // a two-way blend and b is not.
            int aTimes = Math.max(aLength/bLength, 1), bTimes = Math.max(bLength/aLength, 1);
            sourceInfo = blendInfo(aInfo, bInfo, aTimes, bTimes);
        }

        return new VarSetInfo(list, sourceInfo);
    }

    private static SourceInfo blendInfo(VarSetInfo aInfo, VarSetInfo bInfo, int aTimes, int bTimes) {
        SourceInfo am = aInfo.sourceInfo(), bm = bInfo.sourceInfo();
        Set<Integer> n = new HashSet<Integer>();
        Set<Integer> aMis = am.getMissingRows(), bMis = bm.getMissingRows();
        // Missing row indices are mapped into the interleaved row numbering. For example, with
        // one row per case on each side, a row 3 becomes 6 and b row 3 becomes 7.
        if(aMis!=null) {for(Integer element : aMis) {n.add(element / aTimes * (aTimes + bTimes) + element % aTimes);}}
        if(bMis!=null) for(Integer element : bMis) {n.add(element / bTimes * (aTimes + bTimes) + aTimes + element % bTimes);}
        return new SourceInfo(am.getSourceName(), am.isListwiseMissing(), n);
    }
}
