/*
 * Checks that verify returns normally for a host matching a listed name, either exactly or through
 * a wildcard pattern, and throws IllegalArgumentException for a host that matches neither.
 */
package vn.welvinor.sdk.utils;

import org.junit.Test;

public class CustomHostnameVerifierTest {

    private final CustomHostnameVerifier verifier = new CustomHostnameVerifier();

    @Test
    public void acceptsMatchingNamesAndWildcards() {
        verifier.verify("game.example.vn", new String[] {"game.example.vn"}, null);
        verifier.verify("pay.example.vn", new String[] {"other.vn"}, new String[] {"*.example.vn"});
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsAnotherHost() {
        verifier.verify("evil.vn", new String[] {"game.example.vn"}, null);
    }
}
