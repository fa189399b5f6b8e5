package token;

/**
 * Keys of the cached Facebook sign-in in the token store.
 */
public class TokenKeys {
    public static final String FACEBOOK_TOKEN = "facebook_token";
    public static final String FACEBOOK_ID = "facebook_id";
}
