package com.bralatix.sdk.sdl;

import com.bralatix.sdk.Context;

import java.util.Date;

/** Compiles the configured SDL templates and prepares their evaluation. */
public interface SdlFactory {
	/** The template of that name, or null when there is none. */
	CompiledTemplate getCompiledTemplate(String name);

	/** An evaluator for a spec {@code name} (the template's top-level content) or {@code name#block}. */
	SdlEvaluator createSdlEvaluator(Context context, String spec);

	Scope createGlobalScope(CompiledTemplate template, Context context, Tag tag);

	/** The template (and block) that a spec names. */
	Reference createReference(String spec);

	/** Whether the referenced template's file changed after the date. */
	boolean isReferenceModifiedSince(Reference reference, Date date);

	/** A template name and, for {@code name#block}, a block name (else null). */
	record Reference(String template, String block) {
	}
}
