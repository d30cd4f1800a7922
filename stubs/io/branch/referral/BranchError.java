// Stand-in for BranchError of the Branch deep-linking SDK (io.branch.sdk.android:library), which
// is not served here. Branch never reports one, since its sessions always start.
package io.branch.referral;

/**
 * An error a session start may report.
 */
public class BranchError {

    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
