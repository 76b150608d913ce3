/*
 * Callback the controller calls on the UI thread after each user fetch.
 */
package SocialNetwork;

import java.util.List;

public interface SocialNetworkControllerListener {
	public void processReceivedList(List<UserStatus> userObjects);
}
