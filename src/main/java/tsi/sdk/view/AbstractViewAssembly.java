package tsi.sdk.view;

import com.bralatix.sdk.view.ViewAssembly;

/** The base of the server's view assemblies. */
public abstract class AbstractViewAssembly<T> implements ViewAssembly {
}
