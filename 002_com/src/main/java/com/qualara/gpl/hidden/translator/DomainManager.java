package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.parser.UnparseableTextException;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.ExpressionBuilder;
import com.qualara.gpl.syntax.expressions.Expressions;
import com.qualara.gpl.syntax.expressions.UserConstant;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.DimensionPrimitive;
import com.qualara.gpl.syntax.primitive.RealPrimitive;
import com.qualara.gpl.syntax.primitive.StringPrimitive;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.primitive.UserVariableName;
import com.qualara.gpl.syntax.primitive.VariableName;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.gpl.syntax.statement.StatementLabel;
import com.qualara.gpl.syntax.statement.StatementList;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.DataValueType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.specification.domain.SortSpecification;
import com.qualara.vis.specification.domain.StatisticSortSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Domain-related methods needed by the translator.
 */
public class DomainManager {

  private static final Library lib = GplLibrary.getInstance();

  /**
   * Combine categorical domains, used when a domain occurs on two dimensions,
   * and is more specified in one dimension than the other.
   * @param toDomain Domain to be updated.
   * @param fromDomain Domain to combine into toDomain
   */
  public static void combineDomains(CategoricalDomainSpecification toDomain,
          CategoricalDomainSpecification fromDomain) {

    // Bring over any fixed categories:
    List catsAndRefs = fromDomain.getCategoriesAndReferences();
    for (int i=0;i<catsAndRefs.size();i++) {
      Object cOrR = catsAndRefs.get(i);
      if (cOrR instanceof FixedCategorySpecification) {
        FixedCategorySpecification fCat = new FixedCategorySpecification();
        fCat.setRemove( ((FixedCategorySpecification)cOrR).getRemove());
        fCat.setCategories( ((FixedCategorySpecification)cOrR).getCategories());
        // A new FixedCategorySpecification is built rather than reusing the original, so that the
        // source node is not attached under a second parent.
        toDomain.addDomainCategory(fCat);
      }
    }
    // Bring over the sort order.
    SortSpecification sortSpec = fromDomain.getSortChild();
    SimpleSortSpecification newSort = null;
    if (sortSpec!=null && sortSpec instanceof SimpleSortSpecification) {
      newSort = new SimpleSortSpecification();
      newSort.setCategoryOrder( ((SimpleSortSpecification)sortSpec).getCategoryOrder());
      newSort.setSortMethod( ((SimpleSortSpecification)sortSpec).getSortMethod());
      newSort.setDescending(sortSpec.getDescending());
    }

    toDomain.setSortChild(newSort);
  }

  /**
   * Finds an existing categorical domain for an array of variable specifications.
   * @see #getDomainFromVarReference(java.util.List, VariableSpecification[])
   */
  public static DomainSpecification getDomainFromVarReference(VariableSpecification[] varSpecs) {
    // With an empty list this overload can never find a domain and always returns null.
    return getDomainFromVarReference(Collections.EMPTY_LIST, varSpecs);
  }

  /**
   * Can be used at translator time or at runtime - no use of Pool or anything else, this
   * will return null if a matching categorical domain doesn't already exist.
   * @param domainList List of domain specifications
   * @param varSpecs Array of variables to find domain for.
   */
  public static DomainSpecification getDomainFromVarReference(List domainList, VariableSpecification[] varSpecs) {
    if (domainList==null)
      return null;
    ArrayList varIDs = createArrayListFromVarSpecs(varSpecs);
    DomainSpecification domain = null;
    for (int i=0;i<domainList.size();i++) {
      domain = (DomainSpecification) domainList.get(i);
      if (domain instanceof CategoricalDomainSpecification) {
        ArrayList domainIDs = createArrayListFromVarSpecs(domain.getVariableReferences());
        // The sizes must be equal and every domain id must appear among the variable ids. With
        // duplicate ids, a list like [a,a] would match a domain [a,b] only if the sizes agree,
        // because only one direction of containment is checked.
        if (varIDs.size()==domainIDs.size()) {
          // Same number of ids and every domain id contained in the variable ids.
          boolean same = true;
          for (int j=0;j<domainIDs.size();j++) {
            if (!varIDs.contains(domainIDs.get(j))) {
              same = false;
              break;
            }
          }
          if (same)
            return domain;
        }
      }
    }
    return null;
  }

  private static ArrayList createArrayListFromVarSpecs(VariableSpecification[] varSpecs) {
    ArrayList retList = new ArrayList();
    if (varSpecs!=null) {
      for (int i=0;i<varSpecs.length;i++) {
        retList.add(varSpecs[i].getId());
      }
    }
    return retList;
  }

  private static ArrayList createArrayListFromVarSpecs(VariableReferenceSpecification[] refArray) {
    ArrayList retList = new ArrayList();
    if (refArray!=null) {
      for (int i=0;i<refArray.length;i++) {
        retList.add(refArray[i].getReference().getId());
      }
    }
    return retList;
  }


  /**
   * Creates a DomainSpecification for an aesthetic based on the aesthetic SCALE statement
   * (the aesthetic is specified by the aestheticName param - e.g., "size").
   * Returns null if the aesthetic isn't used on an ELEMENT statement or no matching SCALE
   * statement exists.
   * Note, if an include is used on an interval domain, the variables of the expression are
   * added as references, and if DATAMIN/DATAMAX are also used, the existing ranges are made
   * non-exact and an exact RangeSpecification is added.
   * @param smtList List of statements to search through for the domain
   * @param aestheticName Name of the aesthetic to find this domain for
   * @param pool Pool object
   * @param expr Expression in which this domain occurs
   * @return New domain specification for this aesthetic
   */
  public static DomainSpecification createAestheticDomain(StatementList smtList, String aestheticName,
          Pool pool, Expression expr) throws UnsupportedFunctionException, TranslationFailureException,
          UnrecognizedIdentifierException, UnsupportedAestheticException, UnsupportedArgumentTypeException,
          UnparseableTextException {

    List smtList2 = smtList.getStatements();
    FunctionCall fc;
    FunctionCall properties;
    FunctionCall aesthetic = null;
    FunctionCall extraDomainFC;
    ProgramStatement stmt;
    StatementLabel elementLabel = lib.getStatementLabel("ELEMENT");
    // 1. Gets the ELEMENT statement, gets the aesthetic from that.
    for (int i=0;i<smtList2.size();i++) {
      stmt = (ProgramStatement) smtList2.get(i);
      // Only the first ELEMENT statement that uses the aesthetic is consulted. If no ELEMENT uses
      // it, no SCALE is examined and null is returned.
      if (stmt.getLabel().equals(elementLabel)) {
        fc = stmt.getFunctionCall();
        if (fc!=null) {
          aesthetic = getAestheticCall(fc, aestheticName);
          if (aesthetic!=null)
            break;
        }
      }
    }
    
    DomainSpecification aestheticDomain = null;
    if (aesthetic!=null) {
      StatementLabel scaleLabel = lib.getStatementLabel("SCALE");
      // 2. Gets a SCALE statement which has this aesthetic.
      for (int i=0;i<smtList2.size();i++) {
        stmt = (ProgramStatement) smtList2.get(i);   
        // scaleLabel is the receiver here, so a statement without a label does not throw.
        if (scaleLabel.equals(stmt.getLabel())) {
          fc = stmt.getFunctionCall();
          // This assumes every SCALE statement has a function call. A SCALE with no call would
          // fail on getNamedArgument.
          properties = fc.getNamedArgument(lib.getType("Aesthetic"));
          if (properties!=null) {
            // The first primitive of the Aesthetic argument is expected to be a SystemConstant,
            // and its text has the form "aesthetic.<name>".
            String aestheticName2 = ((SystemConstant)properties.getPrimitiveArgument(0)).toString();
            // SCALE names such as "aesthetic.color" get ".interior" or ".exterior" appended when
            // that matches the requested aesthetic. For example, SCALE on aesthetic.color serves a
            // request for "color.interior". Size, rotation and names that already carry a suffix
            // are left as they are.
            if (!aestheticName2.equals("aesthetic.size") && 
                    !aestheticName2.equals("aesthetic.rotation") &&
                    !aestheticName2.endsWith(".interior") &&
                    !aestheticName2.endsWith(".exterior")) {
              if ( (aestheticName2+".interior").equals("aesthetic." + aestheticName)) 
                aestheticName2 = aestheticName2+".interior";
              else if ( (aestheticName2+".exterior").equals("aesthetic." + aestheticName)) 
                aestheticName2 = aestheticName2+".exterior";
            }
            // 3. Creates the domain from this SCALE, if this is the right aesthetic.
            if (aestheticName2.equals("aesthetic." + aestheticName)) {
              aestheticDomain = createDomainFromFunctionCalls(pool, fc, expr);
              // 4. Checks to see if any INCLUDE property exists on an interval domain.
              extraDomainFC = fc.getNamedArgument(lib.getType("Include"));
              if (extraDomainFC!=null && (aestheticDomain instanceof IntervalDomainSpecification)) {
                // If DATAMIN/DATAMAX are used, create an "exact" range for them to be stored.
                if (fc.getNamedArgument(lib.getType("DataMin"))!=null ||
                    fc.getNamedArgument(lib.getType("DataMax"))!=null) {
                  // If any DATAMIN/DATAMAX exists, make sure all intervals are "not exact"
                  List interVector = ((IntervalDomainSpecification)aestheticDomain).getIntervalsAndReferences();
                  int iSize = interVector.size();
                  for (int i1=0;i1<iSize;i1++) {
                    Object o = interVector.get(i1);
                    if (o instanceof RangeSpecification)
                      ((RangeSpecification)o).setExact(Boolean.FALSE);
                  }
                  RangeSpecification rs = new RangeSpecification();
                  rs.setExact(Boolean.TRUE);
                  ((IntervalDomainSpecification)aestheticDomain).addDomainInterval(rs);
                }

                // The variables of the whole expression are added as references so that INCLUDE
                // widens a domain shared across them. This requires that each variable name
                // resolves in the global pool.
                UserVariableName[] vnames = Expressions.getVariableNames(expr);
                for (int i1=0;i1<vnames.length;i1++) {
                  aestheticDomain.addVariableReference(pool.globalPool.getVariableSpecification(vnames[i1]));
                }
              }
            }
          }
        }
      }  
    }
    return aestheticDomain;

  }

  private static DomainSpecification createDomainFromFunctionCalls(Pool p, FunctionCall dimCall,
          Expression expr)
          throws UnsupportedFunctionException, TranslationFailureException, UnrecognizedIdentifierException,
          UnsupportedAestheticException, UnsupportedArgumentTypeException, UnparseableTextException {

    VariableSpecification[] varRefArray = getVariablesFromDim(p,
            dimCall.getNamedArgument(lib.getType("Dim")));
    DomainSpecification retDomain;
    // Only the "cat" scale function yields a categorical domain. Every other scale function is
    // passed to the pool as non-categorical.
    if (dimCall.getFunction().equals(lib.getFunction("cat"))) {
      retDomain = p.getDomain(varRefArray, true, dimCall, expr);
    } else {
      retDomain = p.getDomain(varRefArray, false, dimCall, expr);
    }
    return retDomain;
  }

  // Returns the named argument of the element call corresponding to the aesthetic,
  // or null if the aestheName passed in isn't found in the element call.
  private static FunctionCall getAestheticCall(FunctionCall elementCall,
          String aestheName) {
    FunctionCall fc = null;

    if (aestheName.equals("color")) {
      fc = elementCall.getNamedArgument(lib.getType("Color" ));
    } else if (aestheName.equals("color.interior")) {
      fc = elementCall.getNamedArgument(lib.getType("ColorInterior" ));
    } else if (aestheName.equals("color.exterior")) {
      fc = elementCall.getNamedArgument(lib.getType("ColorExterior" ));
    } else if (aestheName.equals("color.brightness")) {
      fc = elementCall.getNamedArgument(lib.getType("Brightness" ));
    } else if (aestheName.equals("color.brightness.interior")) {
      fc = elementCall.getNamedArgument(lib.getType("BrightnessInterior" ));
    } else if (aestheName.equals("color.brightness.exterior")) {
      fc = elementCall.getNamedArgument(lib.getType("BrightnessExterior" ));
    } else if (aestheName.equals("color.hue")) {
      fc = elementCall.getNamedArgument(lib.getType("Hue" ));
    } else if (aestheName.equals("color.hue.interior")) {
      fc = elementCall.getNamedArgument(lib.getType("HueInterior" ));
    } else if (aestheName.equals("color.hue.exterior")) {
      fc = elementCall.getNamedArgument(lib.getType("HueExterior" ));
    } else if (aestheName.equals("color.saturation")) {
      fc = elementCall.getNamedArgument(lib.getType("Saturation" ));
    } else if (aestheName.equals("color.saturation.interior")) {
      fc = elementCall.getNamedArgument(lib.getType("SaturationInterior" ));
    } else if (aestheName.equals("color.saturation.exterior")) {
      fc = elementCall.getNamedArgument(lib.getType("SaturationExterior" ));
    } else if (aestheName.equals("transparency")) {
      fc = elementCall.getNamedArgument(lib.getType("Transparency" ));
    } else if (aestheName.equals("transparency.interior")) {
      fc = elementCall.getNamedArgument(lib.getType("TransparencyInterior" ));
    } else if (aestheName.equals("transparency.exterior")) {
      fc = elementCall.getNamedArgument(lib.getType("TransparencyExterior" ));
    } else if (aestheName.equals("size")) {
      fc = elementCall.getNamedArgument(lib.getType("Size" ));
    } else if (aestheName.equals("shape")) {
      fc = elementCall.getNamedArgument(lib.getType("Shape" ));
    } else if (aestheName.equals("shape.interior")) {
      fc = elementCall.getNamedArgument(lib.getType("ShapeInterior" ));
    } else if (aestheName.equals("shape.exterior")) {
      fc = elementCall.getNamedArgument(lib.getType("ShapeExterior" ));
    } else if (aestheName.equals("rotation")) {
      fc = elementCall.getNamedArgument(lib.getType("Rotation" ));
    } else if (aestheName.equals("texture.pattern")) {
      fc = elementCall.getNamedArgument(lib.getType("Pattern" ));
    } else if (aestheName.equals("texture.pattern.interior")) {
      fc = elementCall.getNamedArgument(lib.getType("PatternInterior" ));
    }

    return fc;
  }

  /**
   * Builds a categorical domain specification based on the input function call.
   * @param fc Function call from which to create the domain
   * @param p Pool object
   * @param expr Expression in which this occurs
   * @throws UnsupportedFunctionException
   * @throws UnsupportedAestheticException
   * @throws TranslationFailureException
   * @throws UnrecognizedIdentifierException
   * @return DomainSpecification
   */
  public static DomainSpecification makeCategoricalDomainSpecification
      (FunctionCall fc, Pool p, Expression expr)
      throws UnsupportedFunctionException, UnsupportedAestheticException,
          TranslationFailureException, UnrecognizedIdentifierException {

    // 1. Reuse an existing domain for the variables on the dimension, otherwise
    //   create a new DomainSpec.
    NamedArgument namedArg = (NamedArgument) fc.getArgument();
    VariableSpecification[] varRefArray = getVariablesFromDim(p,
            namedArg.getParameter(lib.getType("Dim")), expr);
    CategoricalDomainSpecification newCatSpecification = null;
    // The lookup uses the empty-list overload, so it always yields null, and a fresh domain is
    // created here in every case.
    if (varRefArray!=null)
      newCatSpecification = (CategoricalDomainSpecification)
        getDomainFromVarReference(varRefArray);
    if (newCatSpecification==null)
      newCatSpecification = new CategoricalDomainSpecification();
    
    return updateDomainFixedCategories(namedArg, newCatSpecification, p, expr);

  }



  /**
   * Adds the fixed categories, included/excluded categories and the sort to the domain.
   * @return CategoricalDomainSpecification which has been updated with the new fixed categories.
   */
  public static CategoricalDomainSpecification updateDomainFixedCategories(NamedArgument namedArg,
          CategoricalDomainSpecification newCatSpecification, Pool p, Expression expr)
          throws UnsupportedFunctionException, UnrecognizedIdentifierException,
          TranslationFailureException, UnsupportedAestheticException {

    FunctionCall temp;

    // 2. Creates the default fixed categories (if any exist).
    temp = namedArg.getParameter(lib.getType("Domain"));

    // The return value starts as the passed-in domain. createAndAddCategories returns that same
    // object, so all paths return newCatSpecification.
    CategoricalDomainSpecification cds = newCatSpecification;
    // With no Domain values, the dimension's variables become the domain's references instead of
    // fixed categories.
    createCategories(temp, newCatSpecification, false, p,
        namedArg.getParameter(lib.getType("Dim")), expr);
    // 3. Creates the included/excluded categories.
    temp = namedArg.getParameter(lib.getType("Include"));
    if (temp!=null) {
      cds = createAndAddCategories(temp, newCatSpecification, false);
    }

    temp = namedArg.getParameter(lib.getType("Exclude"));
    if (temp!=null) {
      cds = createAndAddCategories(temp, newCatSpecification, true);
    }

    // 4.  If a SORT exists add sort to the new Domain.
    // A natural sort is the default if no SORT function call exists
    createSort(namedArg.getParameter(lib.getType("Sort")), newCatSpecification, p,
        namedArg.getParameter(lib.getType("Dim")), namedArg);

    return cds;

  }

  private static void createSort(FunctionCall sortFC, CategoricalDomainSpecification catSpec,
         Pool p, FunctionCall dimArgs,
         NamedArgument elementFCArgs)
         throws UnsupportedFunctionException, UnsupportedAestheticException,
         TranslationFailureException, UnrecognizedIdentifierException {

    // The Reverse flag is read from the element arguments, not from the SORT call. When it is set,
    // it is applied to both candidate sort objects, but only the one attached to the domain has
    // any effect.
    FunctionCall reverseParameter = elementFCArgs.getParameter(lib.getType("Reverse"));
    SimpleSortSpecification sortSpec = new SimpleSortSpecification();
    StatisticSortSpecification statSpec = new StatisticSortSpecification();
    // Without a SORT, a natural sort is used
    if (sortFC!=null) {

      // An explicit sort.natural sorts using labels, whereas a missing SORT uses plain NATURAL
      // ordering.
      if (sortFC.getFunction().equals(lib.getFunction("sort.natural"))) {
        sortSpec.setSortMethod(SortMethodType.NATURAL_USING_LABEL);
        catSpec.setSortChild(sortSpec);
      } else if (sortFC.getFunction().equals(lib.getFunction("sort.data"))) {
        sortSpec = new SimpleSortSpecification();
        sortSpec.setSortMethod(SortMethodType.DATA);
        catSpec.setSortChild(sortSpec);
      } else if (sortFC.getFunction().equals(lib.getFunction("sort.statistic"))) {
        // We get the requested statistic function call, then try and determine the
        // statistic variable by looking at the variables in the expression involving it,
        // then use the operation in the statistic function call to get the summary method.
        FunctionCall statFunction = ((NamedArgument)sortFC.getArgument()).getParameter(lib.getType("Statistic"));
        StatisticSpecification temp =
            new StatisticConverter(null, p).convertStatisticFunction(statFunction);
        if (temp instanceof SummaryStatisticSpecification)
          statSpec.setMethod( ((SummaryStatisticSpecification)temp).getMethod());

        // Find the variable being summarized - we assume this variable must occur in the expression, so
        // get all the variables and all the constants referenced and set that as the statistic variable.
        Expression expr = ExpressionFinder.getExpression(statFunction);
        Set vars = Expressions.getNumeratorVariables(expr);
        Set cons = Expressions.getSystemConstants(expr);
        Set varAndConst = new HashSet();
        varAndConst.addAll(vars);
        varAndConst.addAll(cons);

        // setStatisticVariable is called once per element, so only the last name from the
        // unordered set is kept. With several variables, which one ends up stored is not
        // determined.
        Iterator it = varAndConst.iterator();
        while (it.hasNext()) {
          statSpec.setStatisticVariable(p.globalPool.getVariableSpecification(
                  (VariableName)it.next()));
        }

        // The variables and constants on the position dimension become the source variable.
        int dimIndex;
        // Without a Dim argument, position dimension 1 is assumed to supply the source variable.
        if (dimArgs!=null)
          dimIndex = ((DimensionPrimitive)dimArgs.getPrimitiveArgument(0)).getFirstDim();
        else
          dimIndex = 1;
        Type positionType = lib.getType("Position");
        Set dimVars = Expressions.getNumeratorVariables(
            Specifications.getAestheticExpression(p.graphSpec, positionType, dimIndex));
        Set dimCons = Expressions.getSystemConstants(
            Specifications.getAestheticExpression(p.graphSpec, positionType, dimIndex));
        varAndConst.clear();
        varAndConst.addAll(dimVars);
        varAndConst.addAll(dimCons);

        it = varAndConst.iterator();
        while (it.hasNext()) {
          statSpec.setSourceVariable(p.globalPool.getVariableSpecification(
                  (VariableName)it.next()));
        }
        catSpec.setSortChild(statSpec);
      } else if (sortFC.getFunction().equals(lib.getFunction("sort.values"))) {
        sortSpec.setCategoryOrder(makeArrayFromList(((PrimitiveArgument)sortFC.getArgument()).getPrimitives()));
        sortSpec.setSortMethod(SortMethodType.CUSTOM);
        catSpec.setSortChild(sortSpec);
      }
    } else { // SORT specification does not exist, create one in any case, and set to default
      sortSpec.setSortMethod(SortMethodType.NATURAL);
      catSpec.setSortChild(sortSpec);
    }

    if (reverseParameter!=null && reverseParameter.getFunction().equals(lib.getFunction("reverse"))) {
      sortSpec.setDescending(Boolean.TRUE);
      statSpec.setDescending(Boolean.TRUE);
    }
    
  }


    private static String[] makeArrayFromList(List listOfStrings) {
    String[] retArray = new String[listOfStrings.size()];
    for (int i=0;i<listOfStrings.size();i++) {
      // Every primitive must be a StringPrimitive, or a ClassCastException is thrown.
      retArray[i] = ((StringPrimitive)listOfStrings.get(i)).getString();
    }
    return retArray;
  }


  /**
   * Used/handled by both the EXCLUDE and INCLUDE commands. In both cases either a single value or an array of values
   * is used for the excluded domain(s). A FixedCategorySpecification is created, which is added to the domain.
   */
  public static CategoricalDomainSpecification createAndAddCategories(FunctionCall aestheticCallMod,
          CategoricalDomainSpecification catDomain, boolean exclude) {
    catDomain.addDomainCategory(makeFixedCategorySpecification(aestheticCallMod, exclude));
    return catDomain;
  }

  /**
   * Creates a FixedCategorySpecification for an "include" or "exclude" parameter.
   *
   * @param listOfValues Function call whose primitive arguments are the category strings
   * @param isExclude true if that categories domain is for an exclude
   * @return The newly created FixedCategorySpecification
   */
  public static FixedCategorySpecification makeFixedCategorySpecification(FunctionCall listOfValues,
      boolean isExclude) {
    FixedCategorySpecification newCategory = new FixedCategorySpecification();
    // setRemove true makes the listed categories excluded, and false makes them included.
    newCategory.setRemove(new Boolean(isExclude));
    PrimitiveArgument prims = (PrimitiveArgument) listOfValues.getArgument();
    if (prims!=null)
      newCategory.setCategories(makeArrayFromList(prims.getPrimitives()));
    return newCategory;
  }


  /**
   * Adds a category specification with the listed values to the specified DomainSpecification,
   * or, if there are no values, adds the variables of the dimension as references.
   * The catSpec passed in is updated.
   */
  private static void createCategories
      ( FunctionCall listOfValues, CategoricalDomainSpecification catSpec, boolean removeIfTrue,
          Pool pool, FunctionCall aestheticFContext, Expression expr)
          throws UnsupportedFunctionException, UnrecognizedIdentifierException, TranslationFailureException {

    FixedCategorySpecification categoryToModify = new FixedCategorySpecification();
    categoryToModify.setRemove(new Boolean(removeIfTrue));

    if (listOfValues==null) {
      if (aestheticFContext!=null) {
        VariableSpecification[] varRefArray;
        varRefArray = getVariablesFromDim(pool, aestheticFContext, expr);
        if (varRefArray!=null)
          for (int i=0;i<varRefArray.length;i++)
            catSpec.addVariableReference(varRefArray[i]);
      }
    } else {
      // This assumes the Domain call's argument is a PrimitiveArgument of strings.
      categoryToModify.setCategories(makeArrayFromList(((PrimitiveArgument)listOfValues.getArgument()).getPrimitives()));
      catSpec.addDomainCategory(categoryToModify);
    }
    
  }

  /**
   * This method finds all the variables referenced on a specific position dimension.
   */
  protected static VariableSpecification[] getVariablesFromDim(Pool p, FunctionCall dim)
          throws UnsupportedFunctionException, UnrecognizedIdentifierException, TranslationFailureException {

    StatementList smtList = p.graphSpec;
    Type positionType = lib.getType("Position");

    if (dim!=null) {

      Expression expr = Specifications.getAestheticExpression(
          smtList, positionType, ((DimensionPrimitive) dim.getPrimitiveArgument(0)).getFirstDim().intValue());
      return getVariableSpecsFromDimension(p, expr);
    } else {
      return new VariableSpecification[0];
    }
  }

  // For a fcall that has only one primitive arg, using that as a dimension index,
  // like aesthetic.color(dim.1): if that dimension is nested, the variable at that
  // position is used. Otherwise we use the variables over the dimension.
  private static VariableSpecification[] getVariablesFromDim(Pool p, FunctionCall aesFCall, Expression aesExpr)
          throws UnsupportedFunctionException, UnrecognizedIdentifierException, TranslationFailureException {

    Expression expr = aesExpr;

    // A null return, rather than an empty array, signals that no Dim argument was given. Callers
    // test for null.
    if (aesFCall==null) return null;
    DimensionPrimitive pos = (DimensionPrimitive) aesFCall.getPrimitiveArgument(0);
    // Check if dimension is nested - if that is true, get and return that variable.
    // Otherwise, get and return all variable references for this dimension.
    if (Expressions.isDimensionNested(expr,pos.getFirstDim())) {
      UserVariableName uvn = Expressions.getVariableName(aesExpr, pos);
      return new VariableSpecification[]{ p.globalPool.getVariableSpecification(uvn) };
    } else {
      expr = Expressions.getDimension(expr, pos.getFirstDim());
      return getVariableSpecsFromDimension(p, expr);
    }

  }

  private static VariableSpecification[] getVariableSpecsFromDimension(Pool p, Expression dim)
          throws UnsupportedFunctionException, UnrecognizedIdentifierException, TranslationFailureException {

    ArrayList vars = new ArrayList();
    VariableSpecification vs;
    Set vNum = Expressions.getNumeratorVariables(dim);
    Set sysCons = Expressions.getSystemConstants(dim);
    Set userCons = Expressions.getUserConstants(dim);
    Set allNameAndCons = new HashSet();
    allNameAndCons.addAll(vNum);
    allNameAndCons.addAll(sysCons);
    allNameAndCons.addAll(userCons);

    Iterator it = allNameAndCons.iterator();
    while (it.hasNext()) {
      // Names that resolve to no specification are skipped rather than added as null.
      vs = null;
      Object o = it.next();
      if (o instanceof UserVariableName)
        vs = p.globalPool.getVariableSpecification((UserVariableName)o);
      else if (o instanceof UserConstant)
        vs = p.globalPool.getConstantVariableSpecification((UserConstant)o);
      else if (o instanceof SystemConstant)
        vs = p.globalPool.getConstantVariableSpecification((SystemConstant)o);
      if (vs!=null)
        vars.add(vs);
    }
    
    // An empty result returns null, not an empty array. The Dim-only overload passes this null
    // through, while its own missing-Dim case returns an empty array.
    if (vars.size()>0) {
      VariableSpecification[] varSpecs = new VariableSpecification[vars.size()];
      Object[] vSpecs = new Object[vars.size()];
      vSpecs = vars.toArray(varSpecs);
      for (int i=0;i<vSpecs.length;i++)
        varSpecs[i] = (VariableSpecification) vSpecs[i];
      return varSpecs;
    } else {
      return null;
    }

  }
      

  public static DomainSpecification cloneExistingDomain(DomainSpecification existingDomain) {
    // NOTE: only variable references, fixed categories and simple sorts are copied.
    DomainSpecification newDomain = null;
    CategoricalDomainSpecification catSpec = null;
    if (existingDomain==null)
      return null;
    // Any non-categorical domain is cloned as an interval domain, but only its variable references
    // are copied, not its ranges.
    if (existingDomain instanceof CategoricalDomainSpecification) {
      catSpec = new CategoricalDomainSpecification();
      newDomain = catSpec;
    } else
      newDomain = new IntervalDomainSpecification();

    VariableSpecification[] varRefs = existingDomain.getVariableReferences();
    if (varRefs!=null)
      for (int i=0;i<varRefs.length;i++)
        newDomain.addVariableReference(varRefs[i]);

    // Fixed categories and a simple sort are copied through combineDomains, and other sort kinds
    // are dropped.
    if (catSpec!=null)
      combineDomains(catSpec, (CategoricalDomainSpecification)existingDomain);
    return newDomain;
  }

  private static DataValue[] getIncludeRanges(FunctionCall element)
         throws UnsupportedArgumentTypeException {

    // The INCLUDE values give the minimum and maximum of the range.
    FunctionCall aesArgs = ((NamedArgument)element.getArgument()).getParameter(lib.getType("Include"));
    if (aesArgs == null)
      return null;
    List aes = ((PrimitiveArgument)aesArgs.getArgument()).getPrimitives();

    int length = aes.size();
    // An empty INCLUDE list is treated like no INCLUDE, so the MIN/MAX values pass through
    // unchanged.
    if (length<1)
      return null;
    // Starting from +MAX_VALUE and -MAX_VALUE means any real value replaces them. For INCLUDE(3,
    // -1, 7) the result is min -1 and max 7. A single value gives equal min and max.
    double min = Double.MAX_VALUE;
    double max = (-1d)*(Double.MAX_VALUE);
    try {
      for (int i=0;i<length;i++) {
        double val = ((RealPrimitive)aes.get(i)).getReal();
        min = Math.min(min, val);
        max = Math.max(max, val);
      }
    } catch (ClassCastException e) {
      throw new UnsupportedArgumentTypeException(element);
    }
    return new DataValue[]{new DataValue(min), new DataValue(max)};

  }

  // Widens the min/max by the INCLUDE values of the element call and adds the
  // resulting ranges to the interval domain (or to a new interval domain referenced
  // from the given domain).
  private static void addIntervalValues(DomainSpecification domainSpec,
      FunctionCall element, DimensionSpecification dimSpec, DataValue min, DataValue max)
         throws UnsupportedArgumentTypeException {

    boolean minIsDefault = (min==null);
    boolean maxIsDefault = (max==null);

    DataValue[] minAndMax = getIncludeRanges(element);
    if (minAndMax!=null) {
      // A DATAMIN/DATAMAX-style default (null) is replaced by the INCLUDE bound. An explicit bound
      // is only widened, never narrowed. For example, MIN 5 with INCLUDE 2,8 gives min 2, and MIN
      // 1 with INCLUDE 2,8 keeps min 1.
      min = minIsDefault ? minAndMax[0] :
              minAndMax[0].toDouble() < min.toDouble() ? minAndMax[0] : min;
      max = maxIsDefault ? minAndMax[1] :
              minAndMax[1].toDouble() > max.toDouble() ? minAndMax[1] : max;
    }

    // When the domain is not an interval domain, the ranges go into a new interval domain that is
    // attached as a reference. In that case domainSpec must be non-null, because
    // addDomainReference is called on it.
    if (domainSpec!=null && (domainSpec instanceof IntervalDomainSpecification)) {
      setRangeOnDomain(minIsDefault, maxIsDefault, min, max, (IntervalDomainSpecification)domainSpec, element);
    } else {
      IntervalDomainSpecification iDomain = new IntervalDomainSpecification();
      setRangeOnDomain(minIsDefault, maxIsDefault, min, max, iDomain, element);
      domainSpec.addDomainReference(iDomain);
    }

    // If we've got two defaults set, that means we also have an exterior union here for
    // all min/max over the dimension...
    if (dimSpec != null) {
      if (minIsDefault && maxIsDefault)
        dimSpec.setUnionDomain(new Boolean(true));
    }
  }

  private static void setRangeOnDomain(boolean minIsDefault, boolean maxIsDefault, DataValue min,
      DataValue max, IntervalDomainSpecification domainSpec, FunctionCall element) {

    // With neither bound given, min and max are either both null or both the INCLUDE extremes. The
    // range is exact only when DATAMIN or DATAMAX is present on the element.
    if (minIsDefault && maxIsDefault) {
      RangeSpecification rs = new RangeSpecification(min, max);
      domainSpec.addDomainInterval(rs);
      NamedArgument namedArg = (NamedArgument) element.getArgument();
      FunctionCall dMin = namedArg.getParameter(lib.getType("DataMin"));
      FunctionCall dMax = namedArg.getParameter(lib.getType("DataMax"));
      if (dMin!=null || dMax!=null)
        rs.setExact(Boolean.TRUE);

    } else if (minIsDefault && (!maxIsDefault)) {
      // min defaulted, max real value.  This means the range is going to be:
      //   null->max and min->null.
      RangeSpecification rs = new RangeSpecification(null, max);
      rs.setExact(Boolean.TRUE);
      domainSpec.addDomainInterval(rs);
      if (min!=null) {
        RangeSpecification rs2 = new RangeSpecification(min, null);
        domainSpec.addDomainInterval(rs2);
      }
    } else if ((!minIsDefault) && maxIsDefault) {
      // min real, max defaulted.  This means the range is going to be:
      //  min->null and null->max
      RangeSpecification rs = new RangeSpecification(min, null);
      rs.setExact(Boolean.TRUE);
      domainSpec.addDomainInterval(rs);
      if (max!=null) {
        RangeSpecification rs2 = new RangeSpecification(null, max);
        domainSpec.addDomainInterval(rs2);
      }

    } else {
      RangeSpecification rs = new RangeSpecification(min, max);
      rs.setExact(Boolean.TRUE);
      domainSpec.addDomainInterval(rs);
    }
  }


  /**
   * Adds the MIN/MAX and INCLUDE ranges of the function call to the given interval
   * domain, and marks it as a date domain if needed. Returns null if no interval
   * domain is given.
   */
  public static DomainSpecification makeIntervalDomainSpecification(
      FunctionCall element, DimensionSpecification dimSpec,
      IntervalDomainSpecification iSpec)
         throws UnsupportedArgumentTypeException, UnparseableTextException {

    IntervalDomainSpecification newISpec;
    NamedArgument namedArg;

    if (iSpec==null) {
      return null;
    } else {
      namedArg = (NamedArgument) element.getArgument();
      newISpec = iSpec;
    }

    DataValue min = ScaleConverter.getDataValue(namedArg, "Min" );
    DataValue max = ScaleConverter.getDataValue(namedArg, "Max" );
    addIntervalValues(newISpec, element, dimSpec, min, max);

    // Finally, change interval to a date if needed.
    Set dateSet = new HashSet();
    dateSet.add(DataValueType.DATE);
    dateSet.add(DataValueType.DAYS);
    dateSet.add(DataValueType.SECONDS);
    boolean setAsDate = ((min!=null && dateSet.contains(min.getType()))  ||
        (max!=null && dateSet.contains(max.getType())) );
    if (setAsDate)
      newISpec.setDate(Boolean.TRUE);

    return newISpec;

  }

  /**
   * Runs over all the domain specifications and replaces references to expression
   * variables by the variables those expressions contain.
   */
  public static void flattenAllDomains(VisualizationSpecification vSpec) {
    Specification[] sArray = vSpec.findDescendantsOfType(DomainSpecification.class);
    for (int i=0;i<sArray.length;i++)
      flattenDomainSpecification( (DomainSpecification) sArray[i]);
  }

  /**
   * This method takes a domain specification and moves any variables contained within any
   * ExpressionVariableSpecification (or its children) up to the domain spec's level, then
   * removes the ExpressionVariableSpecification from the domain.
   * All levels of ExpressionVariableSpecifications are inspected in
   * order to find any/all contained variables.
   */
  public static void flattenDomainSpecification(DomainSpecification domainSpec) {
    // This array is read once before the loop, so references added inside the loop are not
    // revisited. A newly added ExpressionVariableSpecification only gets flattened through the
    // recursion in getContainedVars.
    VariableSpecification[] varRefArray = domainSpec.getVariableReferences();
    for (int j=0;j<varRefArray.length;j++) {
      VariableSpecification vSpec = varRefArray[j];
      if (vSpec instanceof ExpressionVariableSpecification) {
        ExpressionVariableSpecification eSpec = (ExpressionVariableSpecification) vSpec;
        List allVars = getContainedVars(eSpec);
        if (allVars.size()>0) {
          for (int i=0;i<allVars.size();i++)
            domainSpec.addVariableReference((VariableSpecification) allVars.get(i));
          // The expression reference is only removed when at least one contained variable was
          // found. If the expression could not be built or has no top, the reference stays on the
          // domain.
          domainSpec.removeReference(eSpec);
        }
      }
    }

  }

  private static List getContainedVars(ExpressionVariableSpecification vSpec) {

    ArrayList allVarRefs = new ArrayList();
    // The contained variables are resolved by id through the top specification, so without one
    // nothing can be looked up.
    if (vSpec.getTop()==null) {
      // Without a top specification the contained variables can't be looked up.
      return allVarRefs;
    }
    Expression expToFlatten = null;
    try {
      expToFlatten = ExpressionBuilder.build(vSpec.getExpression());
    } catch (com.qualara.gpl.syntax.expressions.InvalidExpressionException e) {
      // An expression that fails to build is logged and skipped, so flattening never aborts for
      // the whole visualization.
      Logger logger = Logger.getLogger("spss.gpl.translator");
      logger.log(Level.WARNING, "Unable to compile expression for domain flattening: " + vSpec.getExpression());
      return allVarRefs;
    }
    // The outer loop runs over term positions (1..getTermCount) and the inner one over dimensions
    // (1..getDimensionCount), both 1-based. For example, an expression with 2 terms and 3
    // dimensions yields 6 components, each looked up by its string id in the top specification.
    int varsInDimension = expToFlatten.getTermCount();
    int dimsInExpression = expToFlatten.getDimensionCount();
    for (int i=1;i<=varsInDimension;i++) {
      for (int j=1;j<=dimsInExpression;j++) {
        String id = Expressions.getComponent(expToFlatten,j,i).toString();
        Specification childRef = vSpec.getTop().getSpecification(id);
        if (childRef!=null) {
          // if the child is also an ExpressionVariableSpecification, collect its
          // contained variables, too.
          if (childRef instanceof ExpressionVariableSpecification) {
            // Recursion collects the nested expression's own variables first, and the nested
            // expression variable itself is still added after them. Flattening therefore adds both
            // the inner variables and the intermediate expression reference to the domain.
            allVarRefs.addAll(getContainedVars((ExpressionVariableSpecification) childRef));
          }
          allVarRefs.add(childRef);
        }
      }
    }
    return allVarRefs;
  }

}
