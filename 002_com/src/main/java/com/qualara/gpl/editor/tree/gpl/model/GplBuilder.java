package com.qualara.gpl.editor.tree.gpl.model;

import com.qualara.gpl.editor.tree.ui.model.MyTreeNode;
import com.qualara.gpl.syntax.function.Argument;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.StatementList;

import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A constuct creation class for turning a {@link com.qualara.gpl.syntax.statement.Specification}
 * Into a {@link javax.swing.tree.DefaultTreeModel}.
 */
public final class GplBuilder {
    /**
     * Builds a {@link DefaultTreeModel} from the {@link Specification}
     * provided, using <em>rootName</em> as the name for the root of
     * the tree.
     *
     * @param specification the constructs to build the tree from.
     * @param rootName the name for the root.
     * @return the tree model containing all the GPL specifications.
     */
    @SuppressWarnings("unchecked")
    public MyTreeModel build(Specification specification, String rootName) {
        // The root and the "Data" node carry RootEditor objects. Each graph node holds only the
        // plain string "Graph". There is one graph node per statement list, kept in the
        // specification's order.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(new RootEditor(rootName));
        MyTreeModel model = new MyTreeModel(root);

        // add data
        DefaultMutableTreeNode dataNode = new DefaultMutableTreeNode(new RootEditor("Data"));
        root.add(dataNode);
        List dataStatements = specification.getDataSpecification().getStatements();
        addStatementsToRoot(dataStatements, dataNode, model);

        // add specifications for building the graph
        List graphSpecifications = specification.getGraphSpecifications();
        for (Iterator it = graphSpecifications.iterator(); it.hasNext(); ) {
            StatementList statementList = (StatementList) it.next();
            DefaultMutableTreeNode node = new DefaultMutableTreeNode("Graph");
            root.add(node);
            addStatementsToRoot(statementList.getStatements(), node, model);
        }

        return model;
    }

    private void addStatementsToRoot(List statements, DefaultMutableTreeNode parentNode, MyTreeModel treeModel) {
        for (Iterator it = statements.iterator(); it.hasNext(); ) {
            // add the statement to the parent node.
            ProgramStatement programStatement = (ProgramStatement) it.next();
            // Child nodes are attached before this node joins its parent, so the whole subtree is
            // built before any insertion into the tree.
            MyTreeNode node = new MyTreeNode(new StatementEditor(programStatement, treeModel));
            addArguments( programStatement.getFunctionCall(), node, treeModel);
            parentNode.add(node);
        }
    }

    /**
     * Recurses through named arguments only; each parameter is expected to be a FunctionCall.
     * Primitive arguments add no child nodes, so they end the recursion.
     */
    private void addArguments(FunctionCall parentFC, MyTreeNode parentNode, MyTreeModel treeModel) {
        Argument grandParentArgument = parentFC.getArgument();
        if (grandParentArgument instanceof NamedArgument) {
            List parameters = ((NamedArgument) grandParentArgument).getParameters();

            for (Iterator it = parameters.iterator(); it.hasNext(); ) {
                FunctionCall fc = (FunctionCall) it.next();
                Type type = fc.getReturnType();
                MyTreeNode node = new MyTreeNode(new FunctionCallEditor(fc, treeModel, type));
                addArguments(fc, node, treeModel);
                parentNode.add(node);
            }
        }
    }
}
