package com.bralatix.view;

import com.bralatix.sdk.Context;
import com.bralatix.sdk.ForbiddenException;
import com.bralatix.sdk.NotFoundMessageException;
import com.bralatix.sdk.props.NativeTypeConversion;
import com.bralatix.sdk.view.TractionView;
import com.bralatix.sdk.view.ViewAssembly;

import core.traction.Engine;
import core.traction.sdk.event.BeforeEraseEntryEventDispatcher;
import core.traction.sdk.event.EntryEventDispatcher;

import java.io.IOException;

import tsi.atom.TsiDbTractionId;
import tsi.entry;

/**
 * Erases the entry named by parameter curentry (type=erase; exact=true: this version only) for a user who may
 * edit in its project: before_erase listeners run first, then the entry is marked erased, then the erase event
 * goes out. Answers "erased" as plain text.
 */
public class EraseEntryView extends TractionView {
	public EraseEntryView(ViewAssembly assembly) {
		super(assembly);
	}

	@Override
	public void generate() throws IOException {
		Context ctx = this.context;
		String name = ctx.getUrl().getParameter("curentry");
		TsiDbTractionId id = name == null ? null : Engine.atoms.getEntryId(name);
		entry e = id == null ? null : Engine.journal.getEntry(id.getFqid());
		if (e == null) {
			throw new NotFoundMessageException("No such entry.");
		}
		if (!ctx.getSecurityManager().checkEditQ(id.getProject())) {
			throw new ForbiddenException(ctx.getUser().getName() + " may not erase " + id + ".");
		}
		BeforeEraseEntryEventDispatcher.BEFORE_ERASE.dispatch(ctx, id, NativeTypeConversion.stringToBoolean(ctx.getUrl().getParameter("exact"), false));
		e.erased = e.excised = true;
		EntryEventDispatcher.ERASE.dispatch(ctx, id);
		ctx.getResponse().setContentType("text/plain; charset=UTF-8");
		ctx.getResponse().getWriter().println("erased");
	}
}
