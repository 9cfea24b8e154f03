package tsi.sdk.settings;

import com.bralatix.sdk.User;
import com.bralatix.sdk.props.NativeTypeConversion;
import com.bralatix.sdk.props.SimpleProperties;

import core.traction.Engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tsi.admin.ServerAdmin;

/**
 * Group membership for journal settings that name a group. The journal property groups_data maps
 * each group to its members, ids or names: group=member;member,group2=...
 */
public final class GroupSelect {
	private GroupSelect() {
	}

	public static boolean userIsMemberOfJournalSettingValueGroup(User user, String settingName) {
		var props = ServerAdmin.getJournalInfo().getJournalDataInterpreter().getPropertiesWithDefaults();
		String group = SimpleProperties.loadTrimmedOrNull(props, settingName);
		if (group == null) {
			return false;
		}
		Map<String, String> groups = new HashMap<>();
		NativeTypeConversion.string2map(SimpleProperties.loadString(props, "groups_data", ""), groups);
		List<String> members = new ArrayList<>();
		NativeTypeConversion.stringToList(groups.get(group), members, true, s -> s, ";");
		return members.stream().anyMatch(m -> Engine.atoms.getUserFromIdOrName(m).getId() == user.getId());
	}
}
