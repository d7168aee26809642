/*
 * Listener service that adds nothing to CommonWatchListenerService; all of its behavior comes from
 * the base class.
 */
package dd.watchdesigner.service;

import dd.watchmaster.common.wear.service.CommonWatchListenerService;

public class WatchMasterListenerService extends CommonWatchListenerService {
}
