/*
 * Holds one project's id, name, active flag and stored properties. Its settings object is built
 * once in the constructor. That object reads properties through whatever data interpreter the
 * project holds at the time of each call, so a later setProjectDataInterpreter is seen by it. The
 * skin name and skin-override flag come from the constructor's arguments and stay fixed.
 */
package core.traction.journal.atom;

import com.bralatix.sdk.Context;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.ProjectSettings;
import com.bralatix.sdk.skin.Skin;

import core.traction.journal.atom.data.ProjectDataInterpreter;

import java.util.Properties;

import tsi.config.ConfigurationManager;
import tsi.sdk.Context_;

/**
 * A project of the journal.
 */
public class Project_ implements Project {
	private final int id;
	private String name;
	private boolean active;
	private final ProjectSettings settings;
	/**
	 * Starts with empty properties until setProjectDataInterpreter replaces it.
	 */
	private ProjectDataInterpreter data = new ProjectDataInterpreter(new Properties());

	/** A project as stored; skin is the name of its skin, or null. */
	public Project_(int id, String name, boolean active, String skin, boolean skinOverride) {
		this.id = id;
		this.name = name;
		this.active = active;
		// getProperty reads Project_.this.data on every call instead of a captured copy, so
		// replacing the interpreter takes effect at once.
		this.settings = new ProjectSettings() {
			@Override
			public String getProperty(String name) {
				return Project_.this.data.getPropertiesNoDefaults().getProperty(name);
			}

			@Override
			public boolean isSkinOverride() {
				return skinOverride;
			}

			@Override
			public Skin getSkin(Context context) {
				// A null skin name returns null without asking the factory. Otherwise the normal
				// skin factory resolves the name with PROJECT as the selection source. The cast
				// requires the caller's context to be a Context_.
				return skin == null ? null
						: ConfigurationManager.getNormalSkinFactory().getSkinOrDefault((Context_) context, skin,
								Skin.SelectionSource.PROJECT);
			}
		};
	}

	public ProjectDataInterpreter getProjectDataInterpreter() {
		return this.data;
	}

	public void setProjectDataInterpreter(ProjectDataInterpreter data) {
		this.data = data;
	}

	@Override
	public int getId() {
		return this.id;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public boolean isValid() {
		// Ids of zero or below mark a project that isn't valid.
		return this.id > 0;
	}

	@Override
	public ProjectSettings getSettings() {
		return this.settings;
	}

	@Override
	public String toString() {
		// Gives, for example, "Sales#7" for a project named Sales with id 7.
		return this.name + "#" + this.id;
	}

	/** The label a rapid-selector lookup names, in this project unless it names its own. */
	public LabelName_ getLabelName(tsi.rs.RsProjectTypeValue ptv) {
		return core.traction.Engine.atoms.getLabelName(this, ptv);
	}

	/** One group, named after the catch-all label name bucket, of all the project's labels. */
	@Override
	public java.util.List<tsi.sdk.ProjectLabelGroup> getLabelGroups(Context context) {
		// The result is a one-element immutable list, whatever labels the project has.
		return java.util.List.of(new tsi.sdk.ProjectLabelGroup(this,
				com.bralatix.sdk.config.ServerConfiguration.getInstance().getDataFactory().getCatchAllLabelNameBucket().getName()));
	}
}
