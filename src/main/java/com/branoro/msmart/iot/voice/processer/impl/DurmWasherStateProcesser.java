/*
 * Turns a parsed voice request for a drum washer into a device command and spoken replies.
 * normalizeCommand fills in the property id from the operator, value and unit ids, and
 * encodeCommand switches on that id. encodeCommand changes the shared MideaDurmWasherState in
 * place for the two properties it handles (2004 and 2011) and wraps the state bytes in a UART
 * frame. buildReply reads that same state to phrase a confirmation. buildAlternateReply and
 * describeState phrase query answers, either for one property or, when no property was set, for
 * the whole machine, each choosing localized text keys from the state's current codes.
 */
package com.branoro.msmart.iot.voice.processer.impl;

import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.processer.AbstractVoiceProcesser;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaDurmWasherState;
import com.branoro.msmartssk.common.net.UartDataFormat;

public class DurmWasherStateProcesser extends AbstractVoiceProcesser {

    @Override
    public VoiceRequest normalizeCommand(VoiceRequest request) {
        // Here value holds the value id, not request.getValue(), so every check below compares ids
        // only.
        int value = request.getDeviceValueId();
        int unit = request.getDeviceUnitId();
        int operator = request.getDeviceOperatorId();

        // power on / off
        if (operator == 1001
                || operator == 1002) {
            // The checks run in order and none returns early, so when a request matches several
            // groups the last match wins: operator 1001 with unit 6000 first gets 2004 here, then
            // ends as 2000.
            request.setDevicePropertyId(2004);
        }

        // work status
        if (operator == 1007
                || operator == 1010
                || operator == 1009
                || operator == 1006) {
            // In encodeCommand, operators 1007, 1010 and 1009 all become work status 1, and 1006
            // becomes work status 0.
            request.setDevicePropertyId(2011);
        }

        // wash program
        if (value == 5220
                || value == 5005
                || value == 5222
                || value == 5107
                || value == 5223
                || value == 5224
                || value == 5225
                || value == 5226
                || value == 5227
                || value == 5228
                || value == 5229
                || value == 5230
                || value == 5231
                || value == 5232
                || value == 5233
                || value == 5234
                || value == 5235) {
            // Every program value id lands on property 2003, which encodeCommand has no case for,
            // so such a request ends in the unsupported-command message; the id only steers
            // buildReply and describeState toward the program text.
            request.setDevicePropertyId(2003);
        }

        // soak count
        if (unit == 6005) {
            // The soak, water level, temperature and speed checks key on the unit id alone,
            // whatever the operator or value id, and none of these properties is encoded by
            // encodeCommand either.
            request.setDevicePropertyId(2021);
        }

        // water level
        if (unit == 6001) {
            request.setDevicePropertyId(2020);
        }

        // temperature
        if (unit == 6000) {
            request.setDevicePropertyId(2000);
        }

        // dehydration speed
        if (unit == 6006) {
            request.setDevicePropertyId(2022);
        }

        // child lock
        if (value == 1021
                || value == 1020) {
            // Child lock is checked last, so a lock value id overrides any property set above,
            // including one set from the unit id.
            request.setDevicePropertyId(2006);
        }

        // The same request object is changed and returned; when nothing matches, its existing
        // property id stays as it was.
        return request;
    }

    @Override
    public byte[] encodeCommand(VoiceRequest request, DataDeviceState deviceState, String typeName) {
        // Stays null on every rejected path, so a null return means no frame is to be sent.
        byte[] cmdByte = null;
        // A state of another type, or a null request, returns null without any spoken output.
        if (deviceState != null && deviceState instanceof MideaDurmWasherState) {
            if (request != null) {
                int operator = request.getDeviceOperatorId();
                int propertyId = request.getDevicePropertyId();
                int valueId = request.getDeviceValueId();
                int value = request.getValue();
                int unit = request.getDeviceUnitId();
                // Only 2004 and 2011 are encoded; every other property id goes to the default
                // branch.
                switch (propertyId) {
                    case 2004:
                        // The cache flag is cleared on the state before its field is changed; this
                        // same object is serialized with getBytes further down.
                        deviceState.setCache(false);
                        // Power is written as 1 for operator 1001 and 0 for 1002; any other
                        // operator is reported invalid and nothing is sent.
                        if (operator == 1001) {
                            ((MideaDurmWasherState) deviceState)
                                    .setPower((byte) 1);
                        } else if (operator == 1002) {
                            ((MideaDurmWasherState) deviceState)
                                    .setPower((byte) 0);
                        } else {
                            sendCommandInvalid(request.isSilent());
                            return cmdByte;
                        }
                        break;
                    case 2011:
                        deviceState.setCache(false);
                        // buildReply later reads work status 1 as standby and 0 as idle.
                        if (operator == 1007
                                || operator == 1010
                                || operator == 1009) {
                            ((MideaDurmWasherState) deviceState)
                                    .setWorkStatus((byte) 1);
                        } else if (operator == 1006) {
                            ((MideaDurmWasherState) deviceState)
                                    .setWorkStatus((byte) 0);
                        } else {
                            sendCommandInvalid(request.isSilent());
                            return cmdByte;
                        }
                        break;
                    default:
                        // typeName fills the unsupported-command text, and null is returned so no
                        // frame goes out.
                        sendOutputText(request.isSilent(), localizeFormat("durm_washer_logic_command_unsupport", typeName));
                        return cmdByte;
                }
                // The whole state is serialized, not only the changed field, so every other field
                // goes out with the value it already held.
                UartDataFormat uartDataFormat = new UartDataFormat();
                // deviceType and messageTypeCode are the same fixed values for every frame this
                // class builds.
                uartDataFormat.deviceType = -37;
                uartDataFormat.message = deviceState.getBytes();
                uartDataFormat.messageTypeCode = 2;

                cmdByte = uartDataFormat.toBytes();
            }
        }
        return cmdByte;
    }

    @Override
    public String buildReply(VoiceRequest request, DataDeviceState deviceState,
                             String typeName) {
        // Stays null when the state holds a code with no matching key, or for a property id
        // without a case.
        String reply = null;
        // deviceState must be a MideaDurmWasherState; any other type makes this cast throw
        // ClassCastException.
        MideaDurmWasherState durm = (MideaDurmWasherState) deviceState;

        switch (request.getDevicePropertyId()) {
            case 2004:
                // Both power values give the same generic command-sent text; any other power code
                // leaves reply null.
                if (durm.getPower() == 1) {
                    reply = localizeFormat("durm_washer_logic_command_send", typeName);
                } else if (durm.getPower() == 0) {
                    reply = localizeFormat("durm_washer_logic_command_send", typeName);
                }
                break;
            case 2011:
                // Codes 0 and 1 have their own texts, while 2 and 3 share the generic command-sent
                // text.
                if (durm.getWorkStatus() == 0) {
                    reply = localizeFormat("durm_washer_work_status_set_idle", typeName);
                } else if (durm.getWorkStatus() == 1) {
                    reply = localizeFormat("durm_washer_work_status_set_standby", typeName);
                } else if (durm.getWorkStatus() == 2) {
                    reply = localizeFormat("durm_washer_logic_command_send", typeName);
                } else if (durm.getWorkStatus() == 3) {
                    reply = localizeFormat("durm_washer_logic_command_send", typeName);
                }
                break;

            case 2000:
                // Temperature codes 1 to 6 each choose their own key; 0 or anything above 6 gives
                // null.
                if (durm.getTemperature() == 1) {
                    reply = localizeFormat("durm_washer_temp_set_0", typeName);
                } else if (durm.getTemperature() == 2) {
                    reply = localizeFormat("durm_washer_temp_set_20", typeName);
                } else if (durm.getTemperature() == 3) {
                    reply = localizeFormat("durm_washer_temp_set_30", typeName);
                } else if (durm.getTemperature() == 4) {
                    reply = localizeFormat("durm_washer_temp_set_40", typeName);
                } else if (durm.getTemperature() == 5) {
                    reply = localizeFormat("durm_washer_temp_set_60", typeName);
                } else if (durm.getTemperature() == 6) {
                    reply = localizeFormat("durm_washer_temp_set_95", typeName);
                }
                break;

            case 2022:
                // Speed codes 1 and 5 have no branch, so for example a speed code of 5 yields a
                // null reply.
                if (durm.getDehydrationSpeed() == 0) {
                    reply = localizeFormat("durm_washer_dehy_speed_set_0", typeName);
                } else if (durm.getDehydrationSpeed() == 2) {
                    reply = localizeFormat("durm_washer_dehy_speed_set_600", typeName);
                } else if (durm.getDehydrationSpeed() == 3) {
                    reply = localizeFormat("durm_washer_dehy_speed_set_800", typeName);
                } else if (durm.getDehydrationSpeed() == 4) {
                    reply = localizeFormat("durm_washer_dehy_speed_set_1000", typeName);
                } else if (durm.getDehydrationSpeed() == 6) {
                    reply = localizeFormat("durm_washer_dehy_speed_set_1400", typeName);
                }
                break;

            case 2003:
                // Program codes without a branch, such as 4, 6, 13, 14 or 19 to 27, give a null
                // reply.
                if (durm.getProgram() == 0) {
                    reply = localizeFormat("durm_washer_mode_set_cotton", typeName);
                } else if (durm.getProgram() == 1) {
                    reply = localizeFormat("durm_washer_mode_set_eco", typeName);
                } else if (durm.getProgram() == 2) {
                    reply = localizeFormat("durm_washer_mode_set_fastwash", typeName);
                } else if (durm.getProgram() == 3) {
                    reply = localizeFormat("durm_washer_mode_set_mixedwash", typeName);
                } else if (durm.getProgram() == 5) {
                    reply = localizeFormat("durm_washer_mode_set_wool", typeName);
                } else if (durm.getProgram() == 7) {
                    reply = localizeFormat("durm_washer_mode_set_ssp", typeName);

                } else if (durm.getProgram() == 8) {
                    reply = localizeFormat("durm_washer_mode_set_clothes", typeName);

                } else if (durm.getProgram() == 9) {
                    reply = localizeFormat("durm_washer_mode_set_single_dehytration", typeName);

                } else if (durm.getProgram() == 10) {
                    reply = localizeFormat("durm_washer_mode_set_rinsing_dehytration", typeName);
                } else if (durm.getProgram() == 11) {
                    reply = localizeFormat("durm_washer_mode_set_big", typeName);
                } else if (durm.getProgram() == 12) {
                    reply = localizeFormat("durm_washer_mode_set_baby_clothes", typeName);
                } else if (durm.getProgram() == 15) {
                    reply = localizeFormat("durm_washer_mode_set_jacket", typeName);
                } else if (durm.getProgram() == 16) {
                    reply = localizeFormat("durm_washer_mode_set_color", typeName);
                } else if (durm.getProgram() == 17) {
                    reply = localizeFormat("durm_washer_mode_set_intelligent", typeName);
                } else if (durm.getProgram() == 18) {
                    reply = localizeFormat("durm_washer_mode_set_quick_wash", typeName);
                } else if (durm.getProgram() == 28) {
                    reply = localizeFormat("durm_washer_mode_set_shirt", typeName);
                }
                break;

            case 2021:
                // Soak counts 1 to 4 map to the key with the same number; 0 or anything above 4
                // gives null.
                if (durm.getSoakCount() == 1) {
                    reply = localizeFormat("durm_washer_soak_count_set_1", typeName);
                } else if (durm.getSoakCount() == 2) {
                    reply = localizeFormat("durm_washer_soak_count_set_2", typeName);
                } else if (durm.getSoakCount() == 3) {
                    reply = localizeFormat("durm_washer_soak_count_set_3", typeName);
                } else if (durm.getSoakCount() == 4) {
                    reply = localizeFormat("durm_washer_soak_count_set_4", typeName);
                }
                break;

            case 2020:
                // Level 5 is spoken as the automatic setting; every other level, including 0, is
                // passed as an argument to the value text, so level 3 fills that text with 3.
                if (durm.getWaterLevel() == 5) {
                    reply = localizeFormat("durm_washer_water_level_set_auto", typeName);
                } else {
                    reply = localizeFormat("durm_washer_water_level_set_value", typeName, durm.getWaterLevel());
                }
                break;

            case 2006:
                // Only lock codes 32 and 0 are recognised; any other code, such as 1, leaves reply
                // null.
                if (durm.getLock() == 32) {
                    reply = localizeFormat("durm_washer_lock_set_on", typeName);
                } else if (durm.getLock() == 0) {
                    reply = localizeFormat("durm_washer_lock_set_off", typeName);
                }
                break;
            default:
                break;
        }
        return reply;
    }

    @Override
    public String buildAlternateReply(VoiceRequest request, DataDeviceState deviceState, String type) {
        // Same cast precondition as buildReply: the state must be a MideaDurmWasherState.
        MideaDurmWasherState durm = (MideaDurmWasherState) deviceState;
        int propertyId = request.getDevicePropertyId();
        StringBuilder reply = new StringBuilder();
        // The type name always leads, so the result is never empty even when no state text is
        // found.
        reply.append(type);

        // Property id 0 means no single property was asked for, so the whole machine state is
        // described.
        if (propertyId == 0) {
            if (durm.getPower() == 1) {

                // With power 1 the power text comes first, then work status, program, water level,
                // soak count, temperature, speed and lock, each followed by a comma except lock;
                // pieces that describeState returns as null are skipped.
                String temp = describeState(deviceState, 2004);
                reply.append(temp).append(",");

                temp = describeState(deviceState, 2011);
                if (temp != null) {
                    reply.append(temp).append(",");
                }
                temp = describeState(deviceState, 2003);
                if (temp != null) {
                    reply.append(temp).append(",");
                }
                temp = describeState(deviceState, 2020);
                if (temp != null) {
                    reply.append(temp).append(",");
                }
                temp = describeState(deviceState, 2021);
                if (temp != null) {
                    reply.append(temp).append(",");
                }
                temp = describeState(deviceState, 2000);
                if (temp != null) {
                    reply.append(temp).append(",");
                }
                temp = describeState(deviceState, 2022);
                if (temp != null) {
                    reply.append(temp).append(",");
                }
                temp = describeState(deviceState, 2006);
                if (temp != null) {
                    reply.append(temp);
                }

            } else if (durm.getPower() == 0) {
                // When off, only the power text follows the type name; a power code other than 0
                // or 1 gives the type name alone.
                String temp = describeState(deviceState, 2004);
                reply.append(temp);
            }
        } else {
            // A specific property returns just its text, or the bare type name when describeState
            // has none for it.
            String temp = describeState(deviceState, propertyId);
            if (temp != null) {
                reply.append(temp);
            }
        }
        return reply.toString();
    }

    /**
     * Uses the same code tables as buildReply but picks query keys without the type name,
     * returning null for unknown codes or property ids.
     */
    public String describeState(DataDeviceState deviceState, int propertyId) {
        String reply = null;
        MideaDurmWasherState durm = (MideaDurmWasherState) deviceState;
        switch (propertyId) {
            case 2004:
                if (durm.getPower() == 1) {
                    reply = localize("durm_washer_power_query_on");
                } else if (durm.getPower() == 0) {
                    reply = localize("durm_washer_power_query_off");
                }
                break;
            case 2011:
                if (durm.getWorkStatus() == 0) {
                    reply = localize("durm_washer_work_status_query_idle");
                } else if (durm.getWorkStatus() == 1) {
                    reply = localize("durm_washer_work_status_query_standby");
                } else if (durm.getWorkStatus() == 2) {
                    reply = localize("durm_washer_work_status_query_start");
                } else if (durm.getWorkStatus() == 3) {
                    reply = localize("durm_washer_work_status_query_pause");
                }
                break;
            case 2000:
                if (durm.getTemperature() == 1) {
                    reply = localize("durm_washer_temp_query_0");
                } else if (durm.getTemperature() == 2) {
                    reply = localize("durm_washer_temp_query_20");
                } else if (durm.getTemperature() == 3) {
                    reply = localize("durm_washer_temp_query_30");
                } else if (durm.getTemperature() == 4) {
                    reply = localize("durm_washer_temp_query_40");
                } else if (durm.getTemperature() == 5) {
                    reply = localize("durm_washer_temp_query_60");
                } else if (durm.getTemperature() == 6) {
                    reply = localize("durm_washer_temp_query_95");
                }
                break;
            case 2022:
                if (durm.getDehydrationSpeed() == 0) {
                    reply = localize("durm_washer_dehy_speed_query_0");
                } else if (durm.getDehydrationSpeed() == 2) {
                    reply = localize("durm_washer_dehy_speed_query_600");
                } else if (durm.getDehydrationSpeed() == 3) {
                    reply = localize("durm_washer_dehy_speed_query_800");
                } else if (durm.getDehydrationSpeed() == 4) {
                    reply = localize("durm_washer_dehy_speed_query_1000");
                } else if (durm.getDehydrationSpeed() == 6) {
                    reply = localize("durm_washer_dehy_speed_query_1400");
                }
                break;
            case 2003:
                if (durm.getProgram() == 0) {
                    reply = localize("durm_washer_mode_query_cotton");
                } else if (durm.getProgram() == 1) {
                    reply = localize("durm_washer_mode_query_eco");
                } else if (durm.getProgram() == 2) {
                    reply = localize("durm_washer_mode_query_fastwash");
                } else if (durm.getProgram() == 3) {
                    reply = localize("durm_washer_mode_query_mixedwash");
                } else if (durm.getProgram() == 5) {
                    reply = localize("durm_washer_mode_query_wool");
                } else if (durm.getProgram() == 7) {
                    reply = localize("durm_washer_mode_query_ssp");

                } else if (durm.getProgram() == 8) {
                    reply = localize("durm_washer_mode_query_clothes");

                } else if (durm.getProgram() == 9) {
                    reply = localize("durm_washer_mode_query_single_dehytration");
                } else if (durm.getProgram() == 10) {
                    reply = localize("durm_washer_mode_query_rinsing_dehytration");
                } else if (durm.getProgram() == 11) {
                    reply = localize("durm_washer_mode_query_big");
                } else if (durm.getProgram() == 12) {
                    reply = localize("durm_washer_mode_query_baby_clothes");
                } else if (durm.getProgram() == 15) {
                    reply = localize("durm_washer_mode_query_jacket");
                } else if (durm.getProgram() == 16) {
                    reply = localize("durm_washer_mode_query_color");
                } else if (durm.getProgram() == 17) {
                    reply = localize("durm_washer_mode_query_intelligent");
                } else if (durm.getProgram() == 18) {
                    reply = localize("durm_washer_mode_query_quick_wash");
                } else if (durm.getProgram() == 28) {
                    reply = localize("durm_washer_mode_query_shirt");
                }
                break;
            case 2021:
                if (durm.getSoakCount() == 1) {
                    reply = localize("durm_washer_soak_count_query_1");
                } else if (durm.getSoakCount() == 2) {
                    reply = localize("durm_washer_soak_count_query_2");
                } else if (durm.getSoakCount() == 3) {
                    reply = localize("durm_washer_soak_count_query_3");
                } else if (durm.getSoakCount() == 4) {
                    reply = localize("durm_washer_soak_count_query_4");
                }
                break;
            case 2020:
                if (durm.getWaterLevel() == 5) {
                    reply = localize("durm_washer_water_level_query_auto");
                } else {
                    // Unlike the set text in buildReply, the query text for a level takes only the
                    // level as argument.
                    reply = localizeFormat("durm_washer_water_level_query_value", durm.getWaterLevel());
                }
                break;
            case 2006:
                if (durm.getLock() == 32) {
                    reply = localize("durm_washer_lock_query_on");
                } else if (durm.getLock() == 0) {
                    reply = localize("durm_washer_lock_query_off");
                }
                break;
            default:
                break;
        }
        return reply;
    }
}
