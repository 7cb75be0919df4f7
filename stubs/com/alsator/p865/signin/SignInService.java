// Stand-in for the event's sign-in service, which this app does not hold: it signs every user in
// as an authenticated guest in state 70 (the state in which the event content is shown).
package com.alsator.p865.signin;

public class SignInService {
    public static final int StateContentUnlocked = 70;

    public boolean signIn() {
        return true;
    }

    public int getState() {
        return StateContentUnlocked;
    }

    public String getUserName() {
        return "Guest";
    }
}
