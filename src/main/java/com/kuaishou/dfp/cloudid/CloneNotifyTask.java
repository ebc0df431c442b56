/*
 * Switches the shared CloudIdManager to the did of the original install after init finds a cloned
 * install, tags it TAG_ODID with the clone decision, and starts the first id-correction request.
 * It writes directly into the manager's package-visible fields, so the later steps read the values
 * it has just set. saveCloneDid stores originalDid and then queues this task on the executor.
 */
package com.kuaishou.dfp.cloudid;

import com.kuaishou.dfp.cloudid.report.CloudIdEvent;
import com.kuaishou.dfp.cloudid.report.CloudIdReporter;
import com.kuaishou.dfp.core.executor.PrioritizedRunnable;
import com.kuaishou.dfp.collector.CacheHolder;
import com.kuaishou.dfp.core.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

class CloneNotifyTask extends PrioritizedRunnable {
    final CloudIdManager manager;

    CloneNotifyTask(CloudIdManager manager) {
        this.manager = manager;
    }

    @Override
    public void execute() {
        try {
            Logger.info("clone status.notify odid by host! need repair id");
            manager.didValue = manager.originalDid;
            manager.didTag = CloudIdManager.TAG_ODID;
            manager.decision = CloudIdManager.DECISION_CLONE;
            manager.didStore.setDecision(manager.decision);
            // callbackDid returns true only for the first handoff to the host, so the did is saved
            // only if this task made that handoff.
            boolean needSave = manager.callbackDid(manager.didValue, manager.didTag,
                    manager.decision);
            if (needSave) {
                manager.saveDid(manager.didValue, manager.didTag);
            }
            // The server entry stays empty because a clone uses no server did; the app entry
            // carries the locally cached did and tag.
            JSONObject serverJson = new JSONObject();
            JSONObject appJson = new JSONObject();
            serverJson.put("source", "server");
            serverJson.put("did", "");
            serverJson.put("didTag", "");
            appJson.put("source", "app");
            appJson.put("did", CacheHolder.getInstance().getDid());
            appJson.put("didTag", CacheHolder.getInstance().getDidTag());
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(serverJson);
            jsonArray.put(appJson);
            manager.didJson = jsonArray.toString();
            manager.didStore.setDidJson(manager.didJson);
            CloudIdReporter.getInstance(manager.context).addLocalLog(CloudIdEvent.CORRECT_START, 0, null);
            // The decision goes in as the tag argument, and needCallback is false because the host
            // was already called above.
            manager.handleIdCorrect(manager.didValue, manager.decision, false,
                    false, null, 1, false);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
