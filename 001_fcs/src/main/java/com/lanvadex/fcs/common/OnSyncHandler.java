package com.lanvadex.fcs.common;

import java.util.List;

/**
 * Every sync sink is handed the same list; the tests expect an empty list just after connecting.
 */
public interface OnSyncHandler
{
    /**
     * @param list the <code>SyncInfo</code> of one update
     */
    void onSync(List list);
}
