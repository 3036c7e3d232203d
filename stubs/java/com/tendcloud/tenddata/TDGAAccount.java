// Stand-in for TalkingData's TDGAAccount: setAccount and every setter are recorded in CallLog.
package com.tendcloud.tenddata;

public class TDGAAccount {

    public enum AccountType {
        ANONYMOUS
    }

    public enum Gender {
        MALE
    }

    private TDGAAccount() {
    }

    public static TDGAAccount setAccount(String accountId) {
        CallLog.record("TDGAAccount.setAccount", accountId);
        return new TDGAAccount();
    }

    public void setAccountName(String accountName) {
        CallLog.record("TDGAAccount.setAccountName", accountName);
    }

    public void setAccountType(AccountType type) {
        CallLog.record("TDGAAccount.setAccountType", type);
    }

    public void setLevel(int level) {
        CallLog.record("TDGAAccount.setLevel", level);
    }

    public void setGender(Gender gender) {
        CallLog.record("TDGAAccount.setGender", gender);
    }

    public void setAge(int age) {
        CallLog.record("TDGAAccount.setAge", age);
    }

    public void setGameServer(String gameServer) {
        CallLog.record("TDGAAccount.setGameServer", gameServer);
    }
}
