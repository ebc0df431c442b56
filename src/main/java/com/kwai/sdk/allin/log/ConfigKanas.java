/*
 * Supplies the Kanas agent that KanasHelper.init installs. Each query is passed on to whatever
 * agent GameEnvConfig holds at call time, and its position is turned into a Kanas Location that is
 * cached across calls.
 */
package com.kwai.sdk.allin.log;

import com.kwai.common.GameEnvConfig;
import com.kwai.kanas.interfaces.KanasAgent;
import com.kwai.kanas.location.Location;

import java.util.HashMap;
import java.util.Map;

public class ConfigKanas {


    private static final String ALLIN_GAME_ID = "ALLIN_GAME_ID";
    private static final String GAME_USER_ID = "GAME_USER_ID";
    private static KanasAgent defaultAgent = new KanasAgent() {

        @Override
        public Map<String, String> abTestConfig() {

            Map<String, String> map = new HashMap<>();
            // The fallback is a new empty map, so this never returns null.
            if (GameEnvConfig.getKanasAgent() != null && GameEnvConfig.getKanasAgent().abTestConfig() != null)
                return GameEnvConfig.getKanasAgent().abTestConfig();
            return map;
        }

        @Override
        public Location location() {
            if (GameEnvConfig.getKanasAgent() != null && GameEnvConfig.getKanasAgent().position() != null)
                return getLocation(GameEnvConfig.getKanasAgent().position());

            return null;
        }
    };


    static KanasAgent getAgent() {
        return defaultAgent;
    }


    private static Location mLocation = null;


    /**
     * Rebuilds the cached Location only on the first call or when position.isChange() is true.
     * Otherwise the earlier copy is returned, even if fields of position were edited since.
     */
    private static Location getLocation(GameEnvConfig.Position position) {


        if (mLocation == null || position.isChange()) {
            mLocation = new Location();
            mLocation.mAddress = position.mAddress;
            mLocation.mCountry = position.mCountry;
            mLocation.mProvince = position.mProvince;
            mLocation.mCity = position.mCity;
            mLocation.mCounty = position.mCounty;
            mLocation.mStreet = position.mStreet;
            mLocation.mLatitude = position.mLatitude;
            mLocation.mLongitude = position.mLongitude;
        }
        return mLocation;
    }
}
