package com.bralatix.sdk.sdl;

import com.bralatix.sdk.TractionOutputStream;
import com.bralatix.sdk.TractionWriter;
import com.bralatix.sdk.props.GetProperty;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Map;

/** Evaluates one template (or one of its blocks) in a scope that callers can fill first. */
public interface SdlEvaluator {
	/** False when the template was not found or has compile errors. */
	boolean isValid();

	Scope getScope();

	/** Replaces the scope with a new global one. */
	Scope newScope();

	void setScope(Scope scope);

	void setVariable(String name, Object value);

	void setVariables(GetProperty props);

	void setVariables(Map<String, ?> variables);

	void setVariables(String[] names, Object[] values);

	/** The output, or "" when writing it failed. */
	String eval();

	void eval(PrintWriter out) throws IOException;

	void eval(TractionWriter out) throws IOException;

	void eval(TractionOutputStream out) throws IOException;

	/** Evaluates for the template's effects only. */
	default void evalIgoringOutput() throws IOException {
		eval(new PrintWriter(Writer.nullWriter()));
	}
}
