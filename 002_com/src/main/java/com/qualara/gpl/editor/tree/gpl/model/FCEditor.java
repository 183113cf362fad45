package com.qualara.gpl.editor.tree.gpl.model;

import com.qualara.gpl.editor.tree.ui.menu.AddChildAction;
import com.qualara.gpl.editor.tree.ui.menu.EditAction;
import com.qualara.gpl.editor.tree.ui.menu.HelpAction;
import com.qualara.gpl.editor.tree.ui.menu.RemoveFromParentAction;
import com.qualara.gpl.editor.tree.ui.model.Editable;
import com.qualara.gpl.editor.tree.ui.model.MyTreeNode;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.function.Argument;
import com.qualara.gpl.syntax.function.ArgumentDefinition;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCallEvent;
import com.qualara.gpl.syntax.function.FunctionCallListener;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.function.named.AddChildEvent;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.named.NamedArgumentDefinition;
import com.qualara.gpl.syntax.function.named.RemoveChildEvent;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.Name;
import com.qualara.gpl.syntax.primitive.Primitive;
import com.qualara.gpl.syntax.primitive.StringPrimitive;
import com.qualara.gpl.util.NeverShouldHappenException;

import java.awt.Color;
import java.awt.Component;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * A class that is an editor for a function call.
 */
abstract class FCEditor implements GplEditable {
    private static final Color iconBlue = new Color(0x00, 0x00, 0x90);
    private static final String constantColor = "green";
    static final String identifierColor = "purple";

    private final MyTreeModel treeModel;
    final FunctionCall functionCall;
    final Color iconColor;

    /**
     * Keeps this node's tree children in step with the function call: each removed or added child
     * call removes or adds one tree node. Any other event type is rejected outright, so new event
     * kinds must be handled here first.
     */
    private final FunctionCallListener listener = new FunctionCallListener() {
        public void functionCallChanged(FunctionCallEvent event) {
            if (event instanceof RemoveChildEvent) {
                // child removed
                FunctionCall child = ((RemoveChildEvent)event).child;
                removeChildNode(child);
            } else if (event instanceof AddChildEvent) {
                // child added
                FunctionCall child = ((AddChildEvent) event).child;
                addChildNode(child);
            } else {
                throw new NeverShouldHappenException("Unsupported event: " + event);
            }
        }
    };

    private MyTreeNode treeNode;

    /**
     * Both arguments must be non-null. The listener is registered last, so no event can reach a
     * partly built editor.
     */
    FCEditor(FunctionCall fc, MyTreeModel treeModel) {
        assert fc != null;
        assert treeModel != null;

        functionCall = fc;
        this.treeModel = treeModel;
        // Calls with named arguments, which can hold child calls, get a blue icon; all others get
        // black.
        iconColor = fc.getArgument() instanceof NamedArgument ? iconBlue : Color.BLACK;

        // finally, register an interest in the model
        fc.addFunctionCallListener(listener);
    }

    /** Performs cleanup once the {@link Editable} is no longer in use. */
    void dispose() {
        // Must be called when the editor is dropped, otherwise the function call keeps this editor
        // reachable and keeps sending it events.
        functionCall.removeFunctionCallListener(listener);
    }

    public final void displayInformation(Component parent) {
        String message = "The function call is: \n" + functionCall;
        String title = "Help for " + functionCall.getFunction().getName() + "()";
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * The method editor is invoked when the component is able
     * to edit somewhere, using the provided {@link Component}
     * as a parent.
     *
     * @param parent The parent component for the editor.
     */
    public final void edit(Component parent) {
        com.qualara.gpl.editor.tree.gpl.model.edit.FunctionCallEditor.editFunctionCall(parent, functionCall.getReturnType(), functionCall );
    }

    /**
     * Allows {@link com.qualara.gpl.editor.tree.ui.menu.Action Actions} to ask
     * which of them is supported at the moment.
     *
     * @return An unmodifiable set of classes implementing {@link com.qualara.gpl.editor.tree.ui.menu.Action}.
     */
    @SuppressWarnings("unchecked")
    public final Set getSupportedActions() {
        // Edit, help and remove are always offered. Adding a child is offered only when the call
        // takes named arguments, because only those hold child calls. The returned set is a fresh
        // copy that callers cannot modify.
        Set localActions = new HashSet(Arrays.asList(new Class[] {
            EditAction.class, HelpAction.class, RemoveFromParentAction.class
        }));
        if (functionCall.getArgument() instanceof NamedArgument) {
            localActions.add(AddChildAction.class);
        }
        return Collections.unmodifiableSet(localActions);
    }

    /**
     * Builds an HTML fragment for a tree label. The name "algebra" is left out, so only its
     * arguments show. Primitive arguments are listed in parentheses. Named arguments add nothing
     * here, because they appear as child nodes. Any other argument type throws.
     */
    final String getFunctionString(FunctionCall fc) {
        StringBuilder s = new StringBuilder(40);

        // append function name
        Function function = fc.getFunction();
        Argument argument = fc.getArgument();
        String alias = getAlias(function.getName());
        if (!"algebra".equals(alias)) {
            s.append("<i>").append(alias).append("</i>");
        }

        // append parameters
        if (argument instanceof PrimitiveArgument) {
            PrimitiveArgument p = (PrimitiveArgument) argument;
            s.append("(").append(formatPrimitives(p)).append(")");
        } else if (!(argument instanceof NamedArgument)) {
            throw new NeverShouldHappenException("Unknown argument type " + argument);
        }

        // return
        return s.toString();
    }

    private String getAlias(String s) {
        return s;
    }

    /**
     * Removes this component. If this component isn't able to remove
     * itself then an {@link java.lang.IllegalStateException} is thrown. Use
     * {@link #isRemoveable()} first to check if the component is able
     * to be removed from the model.
     */
    public void remove() {
        // Subclasses that can be removed must override this; check isRemoveable() first.
        throw new IllegalStateException("Not removeable");
    }

    /**
     * Checks if the component is able to remove itself or not.
     *
     * @return true if the component is able to remove itself.
     */
    public final boolean isRemoveable() {
        // A top-level call with no parent cannot be removed. A child call can be removed only when
        // its parent has named arguments and its return type is not required there.
        FunctionCall parent = functionCall.getParent();
        if (parent == null) {
            return false;
        }

        // now, grab the argument definition and see if the
        // return type of 'fc' is required or not
        ArgumentDefinition argDef = parent.getArgumentDefinition();
        if (!(argDef instanceof NamedArgumentDefinition)) {
            return false;
        }
        NamedArgumentDefinition namedArgDef = (NamedArgumentDefinition)argDef;
        return ! namedArgDef.isRequired( functionCall.getReturnType() );
    }

    /**
     * Finds the node whose editor wraps exactly this child, compared by identity rather than
     * equals. The index is captured before removal, because nodesWereRemoved needs the child's old
     * position.
     */
    private void removeChildNode(FunctionCall child) {
        MyTreeNode parentNode = getTreeNode();

        int size = parentNode.getChildCount();
        for (int i = 0; i < size; ++i) {
            MyTreeNode candidateNode = (MyTreeNode) parentNode.getChildAt(i);
            Editable user = (Editable) candidateNode.getUserObject();

            if (user instanceof FCEditor) {
                FCEditor fce = (FCEditor) user;
                if (fce.functionCall == child) {
                    // free node from tree model
                    parentNode.remove(candidateNode);

                    // notify JTree controller
                    treeModel.nodesWereRemoved(parentNode, new int[] { i }, new Object[] { candidateNode });
                    return;
                }
            }
        }

        // Reached only when no child node matched, meaning the tree and the model have drifted
        // apart.
        assert false : "No child found: " + child;
    }

    /**
     * The new node is appended at the end, so its index is the child count taken before add(). For
     * example, with 3 existing children the new node gets index 3.
     */
    private void addChildNode(FunctionCall child) {
        // find me
        MyTreeNode parentNode = getTreeNode();

        // create node for child
        Type type = child.getReturnType();
        FunctionCallEditor fce = new FunctionCallEditor(child, treeModel, type);
        MyTreeNode childNode = new MyTreeNode(fce);

        // alert tree model and register child
        int index = parentNode.getChildCount();
        parentNode.add(childNode);

        // notify JTree controller
        treeModel.nodesWereInserted(parentNode, new int[] { index });
    }

    /**
     * Sets the {@link MyTreeNode} that is associated with this editable.
     */
    public final void setTreeNode(MyTreeNode treeNode) {
        this.treeNode = treeNode;
    }

    /**
     * Null until setTreeNode is called; adding or removing child nodes needs this set first.
     */
    private MyTreeNode getTreeNode() {
        return treeNode;
    }

    /**
     * Wraps all primitives in a single constant-colour font tag and separates them with ", ".
     * String primitives are quoted. Names and expressions are nested in the identifier colour, and
     * expressions are also shown in bold. An empty list gives an empty font element.
     */
    private static String formatPrimitives(PrimitiveArgument p) {
        List primitives = p.getPrimitives();
        StringBuilder sb = new StringBuilder(30);

        boolean isFirst = true;
        sb.append("<font color=\"").append(constantColor).append("\">");
        for (Iterator it = primitives.iterator(); it.hasNext(); ) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append(", ");
            }

            Primitive primitive = (Primitive) it.next();

            String primitiveString;
            if (primitive instanceof StringPrimitive) {
                primitiveString = '"' + String.valueOf(primitive) + '"';
            } else if (primitive instanceof Name) {
                primitiveString = identifierToString(primitive, false);
            } else if (primitive instanceof Expression) {
                primitiveString = identifierToString(primitive, true);
            } else {
                primitiveString = String.valueOf(primitive);
            }
            sb.append(primitiveString);
        }
        sb.append("</font>");
        return sb.toString();
    }

    private static String identifierToString(Primitive primitive, boolean isFunction) {
        StringBuilder sb = new StringBuilder(80);

        sb.append("<font color=\"");
        sb.append(identifierColor);
        sb.append("\">");
        if (isFunction) {
            sb.append("<b>");
        }
        sb.append(String.valueOf(primitive));

        if (isFunction) {
            sb.append("</b>");
        }
        sb.append("</font>");
        return sb.toString();
    }
}
