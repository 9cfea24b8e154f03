/*
 * Evaluates one SDL tag against a scope that is created lazily from the context's current scope,
 * unless newScope or setScope supplies another one first. The variable setters and eval methods
 * all go through getScope, so they share that one scope for the life of the evaluator.
 */
package tsi.config;

import com.bralatix.sdk.Context;
import com.bralatix.sdk.TractionOutputStream;
import com.bralatix.sdk.TractionWriter;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.SdlEvaluator;
import com.bralatix.sdk.sdl.SdlUtil;
import com.bralatix.sdk.sdl.Tag;
import com.bralatix.sdk.util.log.Debug;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import tsi.sdk.sdl.GlobalScope_;

public final class SdlEvaluator_ implements SdlEvaluator {

    private final Context context;
    private final Tag tag;
    /**
     * Null until first use; once it is set, later changes to the context's current scope are not
     * picked up.
     */
    private Scope scope;

    public SdlEvaluator_(Context context, Tag tag) {

        this.context = context;
        this.tag = tag;
    }

    @Override
    public final String toString() {

        return "SdlEvaluator_ for " + this.tag;
    }

    @Override
    public final boolean isValid() {

        // The evaluator is invalid when there is no tag or when any descendant of the tag holds
        // error text.
        if (this.tag == null) {

            return false;
        }

        if (SdlUtil.hasErrorTextDescendant(this.tag)) {

            return false;
        }

        return true;
    }

    @Override
    public final Scope getScope() {

        if (this.scope == null) {

            // nest a new scope for the tag inside the context's current scope.
            this.scope = this.context.getCurrentScope().create(this.tag);
        }

        return this.scope;
    }

    @Override
    public Scope newScope() {

        // This replaces any earlier scope, so variables set through this evaluator before the call
        // were set on a different scope object.
        Scope ret = new GlobalScope_(null, this.context, this.tag);
        setScope(ret);

        return ret;
    }

    @Override
    public final void setScope(Scope scope) {

        this.scope = scope;
    }

    @Override
    public final void setVariable(String name, Object value) {

        getScope().setVariable(name, value);
    }

    @Override
    public final void setVariables(GetProperty props) {

        getScope().putAllProperties(props);
    }

    @Override
    public final void setVariables(Map<String, ?> variables) {

        Scope scope = getScope();

        for (Map.Entry<String, ?> entry: variables.entrySet()) {

            scope.setVariable(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public final void setVariables(String[] names, Object[] values) {

        Scope scope = getScope();

        // The values array must be at least as long as names, or indexing it throws
        // ArrayIndexOutOfBoundsException; any extra values are ignored.
        for (int i = 0; i < names.length; ++i) {

            scope.setVariable(names[i], values[i]);
        }
    }

    @Override
    public final String eval() {

        try {

            return this.tag.getEvalResult(getScope());

        } catch (IOException e) {

            // An IOException is logged and turned into an empty result, unlike the writer and
            // stream overloads, which pass it on to the caller.
            Debug.logWarning(Debug.sdl, e, this + "eval failed");

            return "";
        }
    }

    @Override
    public final void eval(PrintWriter pw) throws IOException {

        this.tag.eval(getScope(), pw);
    }

    @Override
    public final void eval(TractionWriter out) throws IOException {

        this.tag.eval(getScope(), out);
    }

    @Override
    public final void eval(TractionOutputStream out) throws IOException {

        this.tag.eval(getScope(), out);
    }
}
