package com.bralatix.sdk.sdl;

/** A template file compiled into tags: its top-level content and its named blocks. */
public interface CompiledTemplate {
	/** The template's content outside its named blocks. */
	Tag getRootBlock();

	/** The block defined with {@code <t:block name="...">}, or null. */
	Tag getBlock(String name);
}
