package tsi.sdk.view;

import com.bralatix.sdk.skin.Skin;
import com.bralatix.sdk.view.ViewAssembly;

import tsi.sdk.Context_;

/** The base of the server's view assemblies: the request's context and skin, and the view T they make. */
public abstract class AbstractViewAssembly<T> implements ViewAssembly {
	private final Context_ context;
	private final Skin skin;

	protected AbstractViewAssembly(Context_ context, Skin skin) {
		this.context = context;
		this.skin = skin;
	}

	public final Context_ getContext() {
		return this.context;
	}

	@Override
	public final Skin getSkin() {
		return this.skin;
	}

	/** The view, made for this assembly's request. */
	public abstract T createView();
}
