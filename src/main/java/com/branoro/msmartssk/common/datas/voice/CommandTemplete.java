/*
 * Holds a voice command template parsed from JSON with Gson: a command type plus a list of intent
 * commands, each giving a device type, a subtype and a list of attribute maps. fromJson returns
 * null on malformed JSON, so callers must check for null.
 */
package com.branoro.msmartssk.common.datas.voice;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CommandTemplete implements Serializable {

    public class IntentCommand {
        private String deviceType;
        private String deviceSubType;
        private List<Map<String, Object>> attrList;

        public String getDeviceType() {
            return deviceType;
        }

        public String getDeviceSubType() {
            return deviceSubType;
        }

        public List<Map<String, Object>> getAttrList() {
            return attrList;
        }
    }

    public static CommandTemplete fromJson(String commandTempletJsonStr) {
        CommandTemplete commandTemplete = null;
        try {
            commandTemplete = new Gson().fromJson(commandTempletJsonStr, CommandTemplete.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return commandTemplete;
    }

    private String commandType;
    private List<IntentCommand> commandList;

    public CommandTemplete() {
    }

    public List<IntentCommand> getCommandList() {
        return commandList;
    }

    public String getCommandType() {
        return commandType;
    }
}
