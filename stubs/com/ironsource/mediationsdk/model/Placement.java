// Stand-in for IronSource's Placement: a rewarded placement and its reward.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String m_name;
    private final String m_reward;
    private final int m_amount;

    public Placement(String name, String rewardName, int rewardAmount) {
        m_name = name;
        m_reward = rewardName;
        m_amount = rewardAmount;
    }

    public String getPlacementName() { return m_name; }

    public String getRewardName() { return m_reward; }

    public int getRewardAmount() { return m_amount; }

    @Override
    public String toString() {
        return m_name + ": " + m_reward + " x " + m_amount;
    }
}
