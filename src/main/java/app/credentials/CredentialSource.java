package app.credentials;

/**
 * Where CredentialDialogPresenter could read stored credentials from; CredentialDialog passes null
 * and the presenter keeps no reference, so no member is called.
 */
public interface CredentialSource {
}
