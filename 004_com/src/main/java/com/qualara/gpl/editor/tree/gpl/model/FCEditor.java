/*
 * Shared base of the tree-node editors that wrap a FunctionCall. It builds the HTML label text for
 * the call, reports which menu actions apply and whether the node may be removed, and keeps the
 * Swing tree in step with the syntax tree. The constructor registers a listener on the call. When
 * the call reports a child added or removed, the editor changes its own MyTreeNode and fires the
 * matching MyTreeModel event. setTreeNode must therefore be called before any such event arrives,
 * and dispose() undoes the registration.
 */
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
 * Common functionality of a FCEditor.
 */
abstract class FCEditor implements GplEditable {
    /**
     * Icon colour for calls that take a NamedArgument; all other calls get black.
     */
    private static final Color iconBlue = new Color(0, 0, 144);

    /**
     * HTML font colours used in labels: constants are green, while names and expressions are
     * purple.
     */
    private static final String constantColor = "green";

    static final String identifierColor = "purple";

    private final MyTreeModel treeModel;

    final FunctionCall functionCall;

    final Color iconColor;

    /**
     * Listener registered on functionCall. A RemoveChildEvent or AddChildEvent is mirrored into
     * the tree, and any other event type throws NeverShouldHappenException.
     */
    private final FunctionCallListener listener = new FunctionCallListener() {
        public void functionCallChanged(FunctionCallEvent event) {
            if (event instanceof RemoveChildEvent) {
                RemoveChildEvent rce = (RemoveChildEvent) event;
                FunctionCall fc = rce.child;
                removeChildNode(fc);
            } else if (event instanceof AddChildEvent) {
                AddChildEvent ace = (AddChildEvent) event;
                FunctionCall fc2 = ace.child;
                addChildNode(fc2);
            } else {
                throw new NeverShouldHappenException("Unsupported event: " +
                        event);
            }
        }
    };

    /**
     * The parent MyTreeNode.
     */
    private MyTreeNode treeNode;

    /**
     * The function call.
     *
     * @param fc the fellow which is being edited.
     * @param mtm the TreeModel to which this editor is attached
     */
    FCEditor(FunctionCall fc, MyTreeModel mtm) {
        assert fc != null;
        assert mtm != null;
        this.functionCall = fc;
        this.treeModel = mtm;
        // Calls taking a NamedArgument get the blue icon colour and all others get black;
        // subclasses pass this colour to their RectangleIcon.
        iconColor = fc.getArgument() instanceof NamedArgument ?
                iconBlue : Color.BLACK;        
        // Registering here keeps each editor attached to its call until dispose() is called.
        fc.addFunctionCallListener(listener);
    }

    void dispose() {
        functionCall.removeFunctionCallListener(listener);
    }


    public final void displayInformation(Component source) {
        String message = "The function call is: \n" + functionCall;
        String title = "Help for " + functionCall.getFunction().getName() + "()";
        JOptionPane.showMessageDialog(source, message, title,
                JOptionPane.INFORMATION_MESSAGE);
    }

    public final void edit(Component source) {
        Type rt = functionCall.getReturnType();
        com.qualara.gpl.editor.tree.gpl.model.edit.FunctionCallEditor.editFunctionCall(
                source, rt, functionCall);
    }

    /**
     * Edit, help and remove-from-parent are always offered, and add-child only when the call takes
     * a NamedArgument. The returned set is unmodifiable.
     */
    public final Set getSupportedActions() {
        Set supportedActions = new HashSet(Arrays.asList(
                new Class[]{
                        EditAction.class,
                        HelpAction.class,
                        RemoveFromParentAction.class,
                }));
        if (functionCall.getArgument() instanceof NamedArgument) {
            supportedActions.add(AddChildAction.class);
        }
        return Collections.unmodifiableSet(supportedActions);
    }

    /**
     * Returns an HTML fragment naming the function and listing
     * its primitive arguments, if it has any.
     *
     * @param functionCall the FunctionCall
     * @return a String like described above.
     */
    final String getFunctionString(FunctionCall functionCall) {
        StringBuilder stringBuilder = new StringBuilder(40);
        Function function = functionCall.getFunction();
        Argument argument = functionCall.getArgument();
        String functionName = getAlias(function.getName());
        // A function named exactly algebra contributes no name at all; any other name is wrapped
        // in italics.
        if (!"algebra".equals(functionName)) {
            stringBuilder.append("<i>" + functionName + "</i>");
        }
        // A PrimitiveArgument appends its primitives in parentheses, a NamedArgument appends
        // nothing, and any other argument type throws. For example, a call of f with primitives p
        // and q gives <i>f</i>(<font color="green">p, q</font>).
        if (argument instanceof PrimitiveArgument) {
            stringBuilder.append("(");
            PrimitiveArgument primitiveArgument =
                    (PrimitiveArgument) argument;
            stringBuilder.append(formatPrimitives(primitiveArgument));
            stringBuilder.append(")");
        } else if (argument instanceof NamedArgument) {
            //Done deliberately empty
        } else {
            throw new NeverShouldHappenException("Unknown argument type " +
                    argument);
        }
        return stringBuilder.toString();
    }

    public void remove() {
        throw new IllegalStateException("Not removeable");
    }

    /**
     * A node is removable only when its call has a parent whose argument definition is a
     * NamedArgumentDefinition that does not require this call's return type. A call with no
     * parent, or whose parent's definition is of any other kind, is not removable.
     */
    public final boolean isRemoveable() {
        FunctionCall parentFC = functionCall.getParent();
        if (parentFC == null) {
            return false;
        }
        ArgumentDefinition ad = parentFC.getArgumentDefinition();
        if (!(ad instanceof NamedArgumentDefinition)) {
            return false;
        }
        NamedArgumentDefinition nad = (NamedArgumentDefinition) ad;
        return !nad.isRequired(functionCall.getReturnType());
    }

    /**
     * Scans this node's children for the FCEditor wrapping exactly fc, compared by identity rather
     * than equals. It removes that child and reports its former index: if fc is the third child,
     * index 2 goes to nodesWereRemoved. Children whose editor is not an FCEditor are skipped. With
     * assertions enabled, finding no match fails.
     */
    private void removeChildNode(FunctionCall fc) {
        MyTreeNode parentNode = getTreeNode();
        int childCount = parentNode.getChildCount();
        for (int i = 0; i < childCount; i++) {
            MyTreeNode child = (MyTreeNode) parentNode.getChildAt(i);
            Editable editable = (Editable) child.getUserObject();
            if (editable instanceof FCEditor) {
                FCEditor fcEditor = (FCEditor) editable;
                if (fcEditor.functionCall == fc) {
                    parentNode.remove(child);
                    treeModel.nodesWereRemoved(parentNode, new int[]{i},
                            new Object[]{child});
                    return;
                }
            }
        }
        assert false : "No child found: " + fc;
    }

    /**
     * The new call is always wrapped in a FunctionCallEditor typed by its return type and appended
     * last. The reported index is therefore the old child count: with three children, the new node
     * lands at index 3.
     */
    private void addChildNode(FunctionCall afc) {
        MyTreeNode parentNode = getTreeNode();
        Type rt = afc.getReturnType();
        FCEditor editor = new FunctionCallEditor(afc, treeModel, rt);
        MyTreeNode child = new MyTreeNode(editor);
        int childCount = parentNode.getChildCount();
        parentNode.add(child);
        treeModel.nodesWereInserted(parentNode, new int[]{childCount});
    }

    /**
     * Returns the name unchanged, so the label shows the function's own name.
     */
    private String getAlias(String functionName) {
        return functionName;
    }

    /**
     * Must be set before the call fires child events, because both child handlers work on this
     * node.
     */
    public final void setTreeNode(MyTreeNode treeNode) {
        this.treeNode = treeNode;
    }

    private MyTreeNode getTreeNode() {
        return treeNode;
    }

    /**
     * Wraps the whole comma-separated list in one green font tag. String primitives are quoted,
     * names get a nested purple tag, expressions a nested bold purple tag, and other primitives
     * their plain string form. For a string primitive s and a name n, the result is <font
     * color="green">"s", <font color="purple">n</font></font>. An empty list gives only the
     * opening and closing tags.
     */
    private static String formatPrimitives(PrimitiveArgument argument) {
        List primitives = argument.getPrimitives();
        StringBuilder stringBuilder = new StringBuilder(30);
        boolean first = true;
        stringBuilder.append("<font color=\"" + constantColor + "\">");
        for (Iterator iterator = primitives.iterator(); iterator.hasNext();) {
            if (first) {
                first = false;
            } else {
                stringBuilder.append(", ");
            }
            Primitive p = (Primitive) iterator.next();
            String s;
            if (p instanceof StringPrimitive) {
                s = "\"" + String.valueOf(p) + "\"";
            } else if (p instanceof Name) {
                s = identifierToString(p, false);
            } else if (p instanceof Expression) {
                s = identifierToString(p, true);
            } else {
                s = String.valueOf(p);
            }
            stringBuilder.append(s);
        }
        stringBuilder.append("</font>");
        return stringBuilder.toString();
    }

    /**
     * The inner font tag overrides the surrounding green, so names and expressions show in purple.
     */
    private static String identifierToString(Primitive primitive,
            boolean bold) {
        StringBuilder stringBuilder = new StringBuilder(80);
        stringBuilder.append(
                "<font color=\"" + identifierColor + "\">");
        if (bold) {
            stringBuilder.append("<b>");
        }
        stringBuilder.append(String.valueOf(primitive));
        if (bold) {
            stringBuilder.append("</b>");
        }
        stringBuilder.append("</font>");
        return stringBuilder.toString();
    }
}
