/*
 * Defines the parser package's shared numeric tolerances, size limits, integer selector codes and
 * string names. The integer codes are grouped in blocks, most starting at a multiple of ten, with
 * one block per family: summary statistics, smoothers, distributions, distances, kernels,
 * clustering criteria, projections, arithmetic functions and more. The string constants name
 * transformations, tables and result columns. Nothing here holds state or runs code, and because
 * the interface has no public modifier, only code in com.qualara.parser can refer to it.
 */
package com.qualara.parser;

/**
 * Statistical constants used within the parser.
 */


interface StatConstants {

   /**
    * Fields in an interface are implicitly public, static and final, so every value here is a
    * compile-time constant. A class that uses one keeps its own copy of the value, so a changed
    * number takes effect in a class only after that class is recompiled. FUZZ, at 1.0E-07, is a
    * tolerance eight orders of magnitude coarser than EPSILON.
    */
   static final double FUZZ         = 1.0E-07;
   /**
    * EPSILON is about 4.5 times the spacing between doubles just above 1.0, which is roughly
    * 2.2E-16, so adding it to 1.0 still yields a different double.
    */
   static final double EPSILON      = 1.0E-15;
   /**
    * ONE_PLUS_EPSILON evaluates to about 1.000000000000001, a double strictly greater than 1.0 by
    * a few units in the last place.
    */
   static final double ONE_PLUS_EPSILON  = 1 + EPSILON;
   /**
    * ONE_MINUS_EPSILON is likewise distinct from 1.0, at about 0.999999999999999. The spacing of
    * doubles just below 1.0 is about 1.1E-16, half that above, so this bound sits roughly nine
    * representable steps below one.
    */
   static final double ONE_MINUS_EPSILON = 1 - EPSILON;
   /**
    * BIG is the reciprocal of EPSILON, since 1.0E+15 times 1.0E-15 is 1. HUGE and TINY below lie
    * far beyond it in each direction, yet stay inside the double range, whose extremes are near
    * 1.8E+308 and 4.9E-324.
    */
   static final double BIG          = 1.0E+15;
   /**
    * HUGE squared, 1.0E+150, is still finite, but its fifth power, 1.0E+375, exceeds the double
    * range and evaluates to Infinity.
    */
   static final double HUGE         = 1.0E+75;
   /**
    * TINY is positive, so it is never equal to zero. Its square, 1.0E-70, is still an ordinary
    * nonzero double.
    */
   static final double TINY         = 1.0E-35;
   /**
    * MAXBINS is an int, so arithmetic with it stays integral unless a double enters: 1.0 / MAXBINS
    * is 0.005, but 1 / MAXBINS is 0.
    */
   static final int MAXBINS         = 200; // maximum number of histogram bins
   /**
    * MAXSTAT holds 11, the same value as PERCENT, the highest code in the block that starts at
    * COUNT = 0. Because that block runs from 0 to 11 with no gaps, MAXSTAT + 1 is 12, the number
    * of codes in it.
    */
   static final int MAXSTAT         = 11;
   /**
    * BILLION fits in an int, whose maximum is 2147483647, and so does 2 * BILLION. But 3 * BILLION
    * computed in int arithmetic wraps to -1294967296; converting one operand to long first keeps
    * the product at 3000000000.
    */
   static final int BILLION         = 1000000000;


   /**
    * COUNT through PERCENT are consecutive from 0, so each can also act as a zero-based array
    * index. For example, PERCENT picks the twelfth of twelve slots.
    */
   static final int COUNT               = 0;
   static final int WEIGHTEDCOUNT       = 1;
   static final int MIN                 = 2;
   static final int MAX                 = 3;
   static final int RANGE               = 4;
   static final int SUM                 = 5;
   static final int MEAN                = 6;
   static final int SD                  = 7;
   static final int SE                  = 8;
   static final int VARIANCE            = 9;
   static final int PROPORTION          = 10;
   static final int PERCENT             = 11;

   /**
    * From here on, each family of codes mostly starts at a multiple of ten and leaves unused
    * values after it, such as 24 to 29 after RESIDUAL. A new member can therefore go at the end of
    * its family without shifting the next family.
    */
   static final int BINCOUNT            = 20;
   static final int DENSITY             = 21;
   static final int PREDICTED           = 22;
   static final int RESIDUAL            = 23;

   static final int MEDIAN              = 30;
   static final int MODE                = 31;
   static final int TRIM                = 32;
   static final int COEFFICIENTS        = 33;

   static final int CONFI               = 40; // confidence limits
   static final int MAD                 = 41; // median absolute deviation
   static final int QUARTILES           = 42;
   static final int DECILES             = 43;
   static final int FRACTILES           = 44;
   static final int RANK                = 45;

   /**
    * LINEAR, QUADRATIC and CUBIC are not in this 50 to 57 group; they sit at 275 to 277, so a
    * range test over 50 to 57 does not include them.
    */
   static final int LOG                 = 50;
   static final int POWER               = 51;
   static final int SPLINE              = 52;
   static final int POLYNOMIAL          = 53;
   static final int LOESS               = 54;
   static final int STEP                = 55;
   static final int PIECEWISE           = 56;
   static final int MONOTONIC           = 57;

   static final int RECT                = 60; // rectangular binning
   static final int HEX                 = 61;
   static final int GAP                 = 62;
   static final int DOT                 = 63;
   static final int BOX                 = 64;
   static final int PROBABILITY         = 65;
   static final int KERNEL              = 66; // kernel density estimate
   static final int ASH                 = 67; // averaged shifted histogram
   static final int QUANTILE            = 68;

   static final int DELAUNAY            = 70;
   static final int VORONOI             = 71;
   static final int HULL                = 72;
   static final int MST                 = 73; //minimal spanning tree
   static final int JOIN                = 74;
   static final int TSP                 = 75; //traveling salesman problem
   static final int TREE                = 76;
   static final int GRAPH               = 77;
   static final int DIGRAPH             = 78;

   /**
    * The thirteen distributions from UNIFORM (80) to POISSON (92) appear in the same order in the
    * density, CDF and inverse-CDF blocks below, so a distribution has the same position in all
    * four. For example, T is 82, two past UNIFORM, and T_DENSITY, T_CDF and T_CDFINV are 312, 332
    * and 352, each two past the first code of its block.
    */
   static final int UNIFORM             = 80;
   static final int NORMAL              = 81;
   static final int T                   = 82;
   static final int F                   = 83;
   static final int CHISQUARE           = 84;
   static final int GAMMA               = 85;
   static final int BETA                = 86;
   static final int EXPONENTIAL         = 87;
   static final int LOGISTIC            = 88;
   static final int STUDENTIZEDRANGE    = 89;
   static final int WEIBULL             = 90;
   static final int BINOMIAL            = 91;
   static final int POISSON             = 92;

   /**
    * SSCP through DISTANCE form sixteen consecutive codes from 100 to 115, one more than fits in a
    * ten-wide block.
    */
   static final int SSCP                = 100; // sums of squares and cross products
   static final int COVARIANCE          = 101;
   static final int CORRELATION         = 102;
   static final int EUCLIDEAN           = 103;
   static final int CITY                = 104; // city block (Manhattan)
   static final int AGREEMENT           = 105; // simple agreement
   static final int PEARSON             = 106;
   static final int SPEARMAN            = 107;
   static final int ONEMINUSPEARSON     = 108;
   static final int ONEMINUSPEARSONSQUARED = 109;
   static final int PEARSONSQUARED      = 110;
   static final int MINKOWSKI           = 111;
   static final int NORMALIZEDEUCLIDEAN = 112;
   static final int DISSIMILARITY       = 113;
   static final int SIMILARITY          = 114;
   static final int DISTANCE            = 115;

   /**
    * RECTANGULAR at 122 is a different number from RECT at 60, so one does not match a test for
    * the other.
    */
   static final int SYMMETRIC           = 120;
   static final int ASYMMETRIC          = 121;
   static final int RECTANGULAR         = 122; // interpolation method
   static final int RAW                 = 123;
   static final int DATA                = 124;

   static final int EPANECHNIKOV        = 130; // kernel method
   static final int BIWEIGHT            = 131;
   static final int TRIWEIGHT           = 132;
   static final int TRICUBE             = 133;
   static final int GAUSSIAN            = 134;
   static final int CAUCHY              = 135;
   static final int FIXED               = 136; // bandwidth
   static final int KNN                 = 137;

   static final int SINGLE              = 140; // clustering criteria
   static final int COMPLETE            = 141;
   static final int CENTROID            = 142;
   static final int AVERAGE             = 143;
   static final int WARD                = 144;
   static final int LEADER              = 145;
   static final int KMEANS              = 146;

   static final int ANDREWS             = 150; // robust M-estimators
   static final int FAIR                = 151;
   static final int HUBER               = 152;
   static final int TALWAR              = 153;
   static final int WELSCH              = 154;

   static final int RELATIONS           = 160;
   static final int STATISTICS          = 161;
   static final int REGIONS             = 162; // of a clustering solution
   static final int DENSITIES           = 163;
   static final int SMOOTHERS           = 164;
   static final int EDGES               = 165;

   static final int LENGTH              = 170; // measurement systems for unitsAsType
   static final int AREA                = 171;
   static final int VOLUME              = 172;
   static final int SPEED               = 173;
   static final int TEMPERATURE         = 174;
   static final int PRESSURE            = 175;
   static final int CURRENCY            = 176;
   static final int TIME                = 177;
   static final int NUMERIC             = 178;
   static final int TEXT                = 179;

   /**
    * Each of the twenty codes from PCA (190) to FORECAST (209) has a string constant further down
    * with the same spelling plus a trailing dollar sign, such as PCA and PCA$. The int and the
    * string are separate values with no link in code, so changing one leaves the other as it was.
    */
   static final int PCA                 = 190;
   static final int MDS                 = 191;
   static final int CLUSTER             = 192;
   static final int SVD                 = 193;
   static final int AGGREGATE           = 194;
   static final int SCORE               = 195;
   static final int RESHAPE             = 196;
   static final int RECODE              = 197;
   static final int SAMPLE              = 198;
   static final int MERGE               = 199;
   static final int REGRESS             = 200;
   static final int PARTITION           = 201;
   static final int GENERATE            = 202;
   static final int SMATRIX             = 203;
   static final int MISSING             = 204;
   static final int TREES               = 205;
   static final int CA                  = 206;
   static final int GL                  = 207;
   static final int SEQUENCE            = 208;
   static final int FORECAST            = 209;

   static final int EIGENVECTORS        = 220;
   static final int EIGENVALUES         = 221;
   static final int ROWS                = 222;
   static final int COLUMNS             = 223;
   static final int GROUPS              = 224;
   static final int CONFIGURATION       = 225;
   static final int SHEPARD             = 226;

   static final int DIAG                = 230;
   static final int LOW                 = 231;
   static final int TRI                 = 232;
   static final int ROW                 = 233;
   static final int COL                 = 234;
   static final int TRANSPOSE           = 235;

   /**
    * The projection and lens codes run from 240 to 261, twenty-two consecutive values that fill
    * the space up to RANDOM at 270.
    */
   static final int GNOMONIC            = 240; // map projections
   static final int STEREOGRAPHIC       = 241;
   static final int MERCATOR            = 242;
   static final int ORTHOGRAPHIC        = 243;
   static final int ROBINSON            = 244;
   static final int LAMBERT             = 245;
   static final int SINUSOIDAL          = 246;
   static final int MILLER              = 247;
   static final int PETERS              = 248;
   static final int POLAR               = 249; // polar transformations
   static final int POLARRHO            = 250; // for circle transformations
   static final int POLARTHETA          = 251; // for circle transformations
   static final int POLARPLUS           = 252;
   static final int FISHEYE             = 253; // fisheye transformation
   static final int BIFOCAL             = 254;
   static final int DISC                = 255;
   static final int XLENS               = 256;
   static final int YLENS               = 257;
   static final int XYLENS              = 258;
   static final int MOBIUS              = 259;
   static final int SINE                = 260;
   static final int INVERSION           = 261;

   /**
    * RANDOM through FUNCTION take 270 to 274, and LINEAR, QUADRATIC and CUBIC continue at 275 to
    * 277 with no gap, so the two groups share the 270 block.
    */
   static final int RANDOM              = 270;
   static final int ITERATOR            = 271;
   static final int CDF                 = 272;
   static final int CDFINV              = 273;
   static final int FUNCTION            = 274;

   static final int LINEAR              = 275;
   static final int QUADRATIC           = 276;
   static final int CUBIC               = 277;

   /**
    * ASSIGN through ATANH are twenty-five consecutive codes from 280 to 304. They run past 300
    * into space that the next block, starting at 310, leaves free.
    */
   static final int ASSIGN              = 280;
   static final int EXP                 = 281;
   static final int TOTAL               = 282;
   static final int AVG                 = 283;
   static final int DIFF                = 284;
   static final int PROD                = 285;
   static final int RATIO               = 286;
   static final int MISS                = 287;
   static final int STD                 = 288;
   static final int MINV                = 289;
   static final int MAXV                = 290;
   static final int SQRT                = 291;
   static final int LOG10               = 292;
   static final int LAG                 = 293;
   static final int FLOOR               = 294;
   static final int CEIL                = 295;
   static final int ROUND               = 296;
   static final int ABS                 = 297;
   static final int SIN                 = 298;
   static final int COS                 = 299;
   static final int TAN                 = 300;
   static final int ASIN                = 301;
   static final int ACOS                = 302;
   static final int ATAN                = 303;
   static final int ATANH               = 304;

   /**
    * Each _DENSITY code is its base distribution code plus 230, so NORMAL (81) becomes
    * NORMAL_DENSITY (311). The CDF codes add another 20 and the inverse-CDF codes another 20 after
    * that, giving NORMAL_CDF 331 and NORMAL_CDFINV 351.
    */
   static final int UNIFORM_DENSITY     = 310;
   static final int NORMAL_DENSITY      = 311;
   static final int T_DENSITY           = 312;
   static final int F_DENSITY           = 313;
   static final int CHISQUARE_DENSITY   = 314;
   static final int GAMMA_DENSITY       = 315;
   static final int BETA_DENSITY        = 316;
   static final int EXPONENTIAL_DENSITY = 317;
   static final int LOGISTIC_DENSITY    = 318;
   static final int STUDENTIZEDRANGE_DENSITY = 319;
   static final int WEIBULL_DENSITY     = 320;
   static final int BINOMIAL_DENSITY    = 321;
   static final int POISSON_DENSITY     = 322;

   static final int UNIFORM_CDF         = 330;
   static final int NORMAL_CDF          = 331;
   static final int T_CDF               = 332;
   static final int F_CDF               = 333;
   static final int CHISQUARE_CDF       = 334;
   static final int GAMMA_CDF           = 335;
   static final int BETA_CDF            = 336;
   static final int EXPONENTIAL_CDF     = 337;
   static final int LOGISTIC_CDF        = 338;
   static final int STUDENTIZEDRANGE_CDF = 339;
   static final int WEIBULL_CDF         = 340;
   static final int BINOMIAL_CDF        = 341;
   static final int POISSON_CDF         = 342;

   static final int UNIFORM_CDFINV      = 350;
   static final int NORMAL_CDFINV       = 351;
   static final int T_CDFINV            = 352;
   static final int F_CDFINV            = 353;
   static final int CHISQUARE_CDFINV    = 354;
   static final int GAMMA_CDFINV        = 355;
   static final int BETA_CDFINV         = 356;
   static final int EXPONENTIAL_CDFINV  = 357;
   static final int LOGISTIC_CDFINV     = 358;
   static final int STUDENTIZEDRANGE_CDFINV = 359;
   static final int WEIBULL_CDFINV      = 360;
   static final int BINOMIAL_CDFINV     = 361;
   static final int POISSON_CDFINV      = 362;

   static final int SRS                 = 370;
   static final int BOOT                = 371;
   static final int JACK                = 372;
   static final int EVEN                = 373;
   static final int ODD                 = 374;

   static final int LSQ                 = 380; // least squares
   static final int LAD                 = 381; // least absolute deviation
   static final int PHI                 = 382; // kononenko hybrid
   static final int GINI                = 383; // SPM metric
   static final int TWOING              = 384; // SPM metric

   /**
    * The twelve bounds from 390 to 401 come in lower and upper pairs with the lower code even, so
    * each lower code plus one gives its upper partner, for example LOWERMAD 396 and UPPERMAD 397.
    */
   static final int LOWERCONFI          = 390; //both Data and Preview
   static final int UPPERCONFI          = 391;
   static final int LOWERSD             = 392;
   static final int UPPERSD             = 393;
   static final int LOWERSE             = 394;
   static final int UPPERSE             = 395;
   static final int LOWERMAD            = 396;
   static final int UPPERMAD            = 397;
   static final int LOWERHINGE          = 398;
   static final int UPPERHINGE          = 399;
   static final int LOWERFENCE          = 400;
   static final int UPPERFENCE          = 401;

   static final int EDGELENGTH          = 410; // voronoi diagrams
   static final int PERIMETER           = 411;
   static final int ORTHOGONAL          = 412;
   static final int CURVED              = 413;
   static final int STRAIGHT            = 414;

   static final int XXX                 = 420; // bins for transitions matrices
   static final int YYY                 = 421;
   static final int ZZZ                 = 422;

   /**
    * Codes from 420 to 447 form one unbroken run, so the ten-wide grouping of earlier blocks does
    * not hold here.
    */
   static final int FX                  = 423; // points on the graph of a function
   static final int FXY                 = 424;
   static final int LATTICE             = 425; // a grid of points in Euclidean space
   static final int CONCATENATE         = 426; // text columns
   static final int APPEND              = 427; // append datasets
   static final int FREQUENCY           = 428; // content area
   static final int TUPLE               = 429;
   static final int OUTLIER             = 430; // outlier detection
   static final int EM                  = 431; // expectation maximization cluster
   static final int PRODUCT             = 432;
   static final int CIRCLE              = 433; // used for force transform of real numbers into angles
   static final int SQUARE              = 434; //compensating for "panned" displays
   static final int TRIANGULAR          = 435; // triangular matrices
   static final int SIMPLE              = 436; // used with repeating data
   static final int MULTIPLE            = 437; // used with repeating data

   static final int BIPLOT              = 438; // for canonical correlation categorical variables
   static final int DUMMY               = 439; // for canonical correlation categorical variables
   static final int EFFECT              = 440; // for canonical correlation categorical variables
   static final int NETWORK             = 441;
   static final int PVALUE              = 442;
   /**
    * NONE is 443, not zero. An int field left at Java's default of 0 therefore equals COUNT, not
    * NONE.
    */
   static final int NONE                = 443;

   static final int MSP                 = 444;
   static final int ALIGNED             = 445;
   static final int ADDITIVE            = 446;
   static final int MULTIPLICATIVE      = 447;


   // for annotation, abstractions in Paths, and constants used in Transforms
   static final String ROOT$            = "ROOT";          // root of chart tree
   /**
    * Each string constant holds its own name without the trailing dollar sign, for example
    * AGGREGATE$ holds "AGGREGATE". As compile-time constant literals, they are interned, so each
    * distinct value is one shared String object.
    */
   static final String AGGREGATE$       = "AGGREGATE";     // transformation
   static final String REGRESS$         = "REGRESS";       // transformation
   static final String PCA$             = "PCA";           // principal components analysis
   static final String CA$              = "CA";            // correspondence analysis
   static final String SVD$             = "SVD";           // singular value decomposition
   static final String MDS$             = "MDS";           // multidimensional scaling
   static final String CLUSTER$         = "CLUSTER";       // cluster transformatio
   static final String RESHAPE$         = "RESHAPE";       // transformatio
   static final String SAMPLE$          = "SAMPLE";        // transformatio
   static final String RECODE$          = "RECODE";        // transformation
   static final String SCORE$           = "SCORE";         // transformatio
   static final String MERGE$           = "MERGE";         // transformatio
   static final String PARTITION$       = "PARTITION";     // transformatio
   static final String GENERATE$        = "GENERATE";      // variable generation
   static final String SMATRIX$         = "SMATRIX";       // similarity matrix
   static final String MISSING$         = "MISSING";       // missing value interpolation
   static final String GL$              = "GL";            // linear regression model in smoother
   static final String TREES$           = "TREES";         // trees transformatio
   static final String SEQUENCE$        = "SEQUENCE";      // sequence processing
   static final String CUSTOM$          = "CUSTOM";        // private

   /**
    * Some strings from here on share their spelling with an int code, such as ROW$ with ROW (233)
    * and COL$ with COL (234). As with the transformation names, nothing in code ties each pair
    * together.
    */
   static final String DATA$            = "DATA";          // plots or tables
   static final String EIGENVALUES$     = "EIGENVALUES";
   static final String EIGENVECTORS$    = "EIGENVECTORS";
   static final String MEMBERS$         = "MEMBERS";       // used without case mapping (IDs) for cluster members
   static final String TREE$            = "TREE";
   static final String CONFIGURATION$   = "CONFIGURATION"; // MDS points table
   static final String LOSS$            = "LOSS";          // MDS table
   static final String ESTIMATES$       = "ESTIMATES";     // regression smoothers, scatter plots, SVM
   static final String RESIDUALS$       = "RESIDUALS";     // regression smoothers, scatter plots
   static final String RSQUARE$         = "RSQUARE";       // regression smoothers, scatter plots
   static final String MSE$             = "MSE";           // regression smoothers, scatter plots
   static final String COEFFICIENTS$    = "COEFFICIENTS";  // regression coefficients
   static final String LINEAR$          = "LINEAR";        // regression linear unique names
   static final String NONLINEAR$       = "NONLINEAR";
   static final String SCORES$          = "SCORES";        // transformation
   static final String AGGREGATION$     = "AGGREGATION";   // transformation
   static final String SUMMARY$         = "SUMMARY";       // PCA and CA
   static final String MATRIX$          = "MATRIX";        // PCA and CA
   static final String MASS$            = "MASS";          // PCA and CA
   static final String QUALITY$         = "QUALITY";       // PCA and CA
   static final String INERTIA$         = "INERTIA";       // PCA and CA
   static final String ROW$             = "ROW";           // PCA and CA
   static final String COL$             = "COL";           // PCA and CA
   static final String GROUP$           = "GROUP";         // PCA and CA
   static final String WEIGHT$          = "WEIGHT";        // PCA and CA
   static final String FACTOR$          = "FACTOR";        // PCA and CA
   static final String DIMENSION$       = "DIMENSION";     // PCA and CA
   static final String SSQ$             = "SSQ";           // PCA and CA

   /**
    * Several names come in singular and plural forms, such as EIGENVALUE$ and EIGENVALUES$,
    * RESIDUAL$ and RESIDUALS$, and ESTIMATE$ and ESTIMATES$. Each form is a distinct string, so
    * matching one does not match the other.
    */
   static final String COUNT$           = "COUNT";         // PCA and CA
   /**
    * B$, U$, D$, V$, X$, Y$ and Z$ are single uppercase letters. String.equals is case-sensitive,
    * so a lowercase "u" is not equal to U$.
    */
   static final String B$               = "B";             // MDS component names
   static final String U$               = "U";             // PCA component names
   static final String D$               = "D";             // PCA component names
   static final String V$               = "V";             // PCA component names
   static final String X$               = "X";             // statistics names
   static final String Y$               = "Y";             // statistics names
   static final String Z$               = "Z";             // statistics names
   /**
    * MEAN$, SD$, MIN$ and MAX$ spell the same names as the int codes MEAN (6), SD (7), MIN (2) and
    * MAX (3), just as COUNT$ and WEIGHTEDCOUNT$ match COUNT (0) and WEIGHTEDCOUNT (1).
    */
   static final String MEAN$            = "MEAN";          // statistics names
   static final String SD$              = "SD";            // statistics names
   static final String MIN$             = "MIN";           // statistics names
   static final String MAX$             = "MAX";           // statistics names
   static final String EIGENVALUE$      = "EIGENVALUE";
   static final String NODE$            = "NODE";          // TREE node ID
   static final String DISTANCE$        = "DISTANCE";      // TREE node distance
   static final String PARENT$          = "PARENT";        // TREE parent node
   static final String ESTIMATE$        = "ESTIMATE";      // TREE table
   static final String FROM$            = "FROM";          // TREE table
   static final String TO$              = "TO";            // PRINT SPLITS table
   static final String RESIDUAL$        = "RESIDUAL";      // TREE table
   static final String LABEL$           = "LABEL";         // labels in TREE plots
   static final String WEIGHTEDCOUNT$   = "WEIGHTEDCOUNT";// statistics names
   static final String DIST$            = "DIST";          // cluster fit measures
   static final String CONTRIBUTION$    = "CONTRIBUTION";  // cluster fit measures
   static final String CORRELATION$     = "CORRELATION";   // scree plots
   static final String DHAT$            = "DHAT";          // correlation plots
   static final String ID$              = "ID";            // scatter plots with IDs
   static final String FREQUENCIES$     = "FREQUENCIES";   // frequencies plots
   static final String GRAPH$           = "GRAPH";
   /**
    * FORECAST$ pairs with the int code FORECAST (209), completing the twenty string counterparts
    * of the 190 to 209 block.
    */
   static final String FORECAST$        = "FORECAST";
}
