package com.kuaishou.android.vader;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.protobuf.nano.MessageNano;
import com.kuaishou.android.vader.config.ControlAction;
import com.kuaishou.android.vader.config.ControlRule;
import com.kuaishou.android.vader.config.LogControlConfig;
import com.kuaishou.android.vader.config.MatchingCondition;
import com.kuaishou.android.vader.config.NoSampleControlAction;
import com.kuaishou.android.vader.type.DataValue;
import com.kuaishou.android.vader.type.DataValueFactory;

public class ControlRuleMatcherImpl implements ControlConfigMatcher {

    private final LogControlConfig controlConfig;
    private final Gson gson = new Gson();
    private final DataValueFactory factory = new DataValueFactory();
    private final ControlAction noSampleControlAction;

    private final Logger logger;

    /**
     * Malformed JSON is logged and replaced by an empty config, so construction never fails on bad
     * input.
     */
    public ControlRuleMatcherImpl(String json, Logger logger) {
        this.logger = logger;
        noSampleControlAction = new NoSampleControlAction();
        LogControlConfig config;
        try {
            config = gson.fromJson(json, LogControlConfig.class);
        } catch (JsonParseException e) {
            this.logger.exception(e);
            config = null;
        }
        // Gson returns null for null or empty input, which also falls back to an empty config.
        controlConfig = (config == null) ? new LogControlConfig() : config;
    }

    /**
     * A rule matches only when every condition holds; a rule with no conditions always matches.
     */
    private boolean matchControlRule(ControlRule rule, MessageNano message)
            throws IllegalAccessException, NoSuchFieldException {
        for (MatchingCondition condition : rule.getConditions()) {
            // Each condition starts again from the message root, since parse walks down one path
            // segment at a time.
            DataValue dataValue = factory.build(message);
            for (String path : condition.getPath()) {
                dataValue = dataValue.parse(path);
            }
            if (!dataValue.validate(condition.getOperator(), condition.getValue())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ControlAction match(@NonNull MessageNano message) {
        for (ControlRule rule : controlConfig.getRules()) {
            try {
                if (matchControlRule(rule, message)) {
                    return rule.getAction();
                }
            } catch (Exception e) {
                logger.exception(e);
                return noSampleControlAction;
            }
        }
        // Here means we matched nothing
        return noSampleControlAction;
    }
}
