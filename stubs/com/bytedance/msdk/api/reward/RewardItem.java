// Stand-in for the ad mediation SDK (com.bytedance.msdk, not served): the reward handed over once a
// reward video has been watched (its caller reads nothing from it).
package com.bytedance.msdk.api.reward;

public class RewardItem {
}
