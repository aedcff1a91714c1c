/*
 * Receives the chosen popup-menu entry and the position of the row the menu was opened on.
 */
package unnamed;

import android.view.MenuItem;

public interface ItemMenuListener {
    void onMenuItemClick(MenuItem item, int position);
}
