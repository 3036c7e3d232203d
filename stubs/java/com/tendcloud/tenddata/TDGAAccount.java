// Stand-in for TalkingData's TDGAAccount: setAccount and every setter are recorded in stubs.CallLog.TALKING_DATA.
package com.tendcloud.tenddata;

import static stubs.CallLog.TALKING_DATA;

public class TDGAAccount {

    /**
     * These enums hold one constant each, whereas the SDK's also list others such as REGISTERED
     * and FEMALE.
     */
    public enum AccountType {
        ANONYMOUS
    }

    public enum Gender {
        MALE
    }

    private TDGAAccount() {
    }

    public static TDGAAccount setAccount(String accountId) {
        TALKING_DATA.record("TDGAAccount.setAccount", accountId);
        return new TDGAAccount();
    }

    public void setAccountName(String accountName) {
        TALKING_DATA.record("TDGAAccount.setAccountName", accountName);
    }

    public void setAccountType(AccountType type) {
        TALKING_DATA.record("TDGAAccount.setAccountType", type);
    }

    public void setLevel(int level) {
        TALKING_DATA.record("TDGAAccount.setLevel", level);
    }

    public void setGender(Gender gender) {
        TALKING_DATA.record("TDGAAccount.setGender", gender);
    }

    public void setAge(int age) {
        TALKING_DATA.record("TDGAAccount.setAge", age);
    }

    public void setGameServer(String gameServer) {
        TALKING_DATA.record("TDGAAccount.setGameServer", gameServer);
    }
}
