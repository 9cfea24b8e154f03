/*
 * User event manager: besides routing property changes and fanning user lifecycle callbacks out to
 * every registered user listener, it reacts to engine bus events. Construction subscribes the
 * instance to Engine.events, so onUserActive records last-active times and
 * onFailedAuthenticationAttemptEvent applies the server's failed-login policy by editing the
 * user's properties as the super user. Principal-change notifications are withheld while the
 * journal is in principal migration.
 */
package core.traction.journal.admin.event;

import com.google.common.eventbus.Subscribe;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.util.log.Debug;

import core.traction.Engine;
import core.traction.event.FailedAuthenticationAttemptEvent;
import core.traction.event.UserActivityEvent;
import core.traction.journal.atom.User_;
import core.traction.sdk.OtherUserContext;

import java.util.Set;

import tsi.admin.ServerAdmin;
import tsi.sdk.admin.AdminRecord_;
import tsi.sdk.props.ConsecutiveFailedAuthenticationAttemptPolicy;
import tsi.sdk.props.UserPropChanges;

/**
 * Class specific for user event manager.
 * Upon instantiation it registers itself with the engine's event bus
 * so that its `@Subscribe` methods receive user activity and failed
 * authentication events.
 * 
 */
public class AbstractUserEventManager<D, U extends User_>
    extends AbstractAdminEventManager<D, U, UserChangeListener<D, U>>
        implements UserEventManager<D, U> {

    public AbstractUserEventManager() {
        super();

        // This registration is what makes the @Subscribe methods below receive events; without it,
        // activity and failed-login events would not reach this manager.
        Engine.events.register(this);
    }
    
    /**
     * Registers a listener for user-wide changes.
     */
    @Override
    public void addUserChangeListener(final Set<String> propertyNames, 
            final UserChangeListener<D, U> listener) {
        addChangeListener(propertyNames, listener);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void notifyUserRename(U source, UserRenameEvent<D> e) {
        // Each lifecycle notify method visits the listeners added through addUserChangeListener in
        // registration order, independent of the property names they registered.
        for (UserChangeListener<D, U> listener : getChangeListeners()) {
            listener.nameChanged(source, e);
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void notifyUserActiveChange(U source, UserActiveChangeEvent<D> e) {
        for (UserChangeListener<D, U> listener : getChangeListeners()) {
            listener.activeChanged(source, e);
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void notifyUserPasswordChange(U source, UserPasswordChangeEvent<D> e) {
        for(UserChangeListener<D, U> listener : getChangeListeners()) {
            listener.passwordChanged(source, e);
        }
    }
    
    /**
     * Unlike the other user notifications, this one is dropped entirely during principal
     * migration, with no per-event check.
     */
    @Override
    public void notifyUserPrincipalChange(U source, UserPrincipalChangeEvent<D> e) {
        // Engine (=cluster node) is in principal migration (i.e. running backfill), so its
        // journal is not on a consistent state, so suppress event notifications
        if (Engine.journal.isInPrincipalMigration()) {
            return;
        }
        for(UserChangeListener<D, U> listener : getChangeListeners()) {   
            listener.principalChanged(source, e);
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void notifyUserCreate(U source, UserCreateEvent<D> e) {
        for (UserChangeListener<D, U> listener : getChangeListeners()) {
            listener.created(source, e);
        }
    }
    
    @Subscribe
    public final void onUserActive(final UserActivityEvent event) {
        // When tracking is off, the event is ignored and nothing is recorded.
        if (ServerAdmin.getServerDataInterpreter().trackUserAccountActivity()) {
            ServerAdmin.getJournalInfo().accountActivityTracker().updateLastActive(event.getUser(), event.getDate());
        }
    }
    
    @Subscribe
    public final void onFailedAuthenticationAttemptEvent(final FailedAuthenticationAttemptEvent event) {
        final ConsecutiveFailedAuthenticationAttemptPolicy policy = ServerAdmin
            .getServerDataInterpreter()
            .getConsecutiveFailedAuthenticationAttemptPolicy();
        // A missing or disabled policy ends handling here, so no account change is made.
        if (policy == null || !policy.isEnabled()) {
            return; //policy disabled for this server
        }
        final int attemptNumber = event.getAttemptCount();
        final int maximumAllowed = policy.getConsecutiveFailedAuthenticationAttemptTriggerNumber();
        // The comparison is inclusive: with a trigger number of 5, attempt 4 does nothing, attempt
        // 5 runs the action, and attempt 6 runs it again, as does every later consecutive failure.
        if (attemptNumber >= maximumAllowed) {
            onMaxedAllowableFailedAuthenticationAttempts(attemptNumber, maximumAllowed, event.getUser(), 
                    policy.getAction());
        }
    }
    
    private final void onMaxedAllowableFailedAuthenticationAttempts(final int attemptNumber, final int maximumAllowed,
            final User_ user, final ConsecutiveFailedAuthenticationAttemptPolicy.Action action) {
        // The warning is logged before any change is applied, so it appears even if the commit
        // below fails.
        Debug.logWarning("There have been " + attemptNumber + " failed authentication attempts for the user account " 
            + user.getName() + " (" + user.getId() + "). The trigger number for this server's policy is "
            + maximumAllowed + "; executing policy action '" + action + "'.");
        // Apply the policy action to the user's properties as the super user
        final UserPropChanges changes = user.getUserDataInterpreter().getUserPropChanges(OtherUserContext.forSuper());
        // PREVENT_FURTHER_ATTEMPTS clears authentication_enabled and leaves the account active;
        // DEACTIVATE_ACCOUNT clears active instead. Any other action value adds no property
        // change.
        switch (action) {
            case PREVENT_FURTHER_ATTEMPTS:
                SimpleProperties.saveBoolean(changes, "authentication_enabled", false);
            break;
            case DEACTIVATE_ACCOUNT:
                SimpleProperties.saveBoolean(changes, "active", false);
            break;

            default:
            break;
        }
        // The commit runs after the switch for every action, including one that set nothing, and
        // is given a newly created AdminRecord.
        changes.commitChanges(AdminRecord_.createInstance());
    }

}
