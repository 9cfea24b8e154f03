package com.bralatix.sdk.http;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.sdl.SdlEvaluator;

import java.io.IOException;

/** The default class of the handlers configured under rest/handlers. */
public class SimpleSdlRequestHandler extends ConfiguredElement implements RequestHandler {
	public SimpleSdlRequestHandler(Configuration config) {
		super(config);
	}

	/** Writes the template of property "sdl" (NAME or NAME#block; this handler's name unless set), or answers 404. */
	@Override
	public void handle(Context context) throws IOException {
		SdlEvaluator sdl = context.getSdlFactory().createSdlEvaluator(context,
				SimpleProperties.loadString(getConfiguration(), "sdl", getName()));
		if (sdl.isValid()) {
			sdl.eval(context.getResponse().getWriter());
		} else {
			context.getResponse().setStatus(404);
		}
	}
}
