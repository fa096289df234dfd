package air.com.phrasepack.quickaction;

/**
 * One choice in a QuickAction popup: an id handed back on click and the title shown. A sticky item
 * leaves the popup open after its click.
 */
public class ActionItem {

	private final long actionId;
	private final String title;
	private boolean sticky;

	public ActionItem(long actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public long getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	public boolean isSticky() {
		return sticky;
	}
}
