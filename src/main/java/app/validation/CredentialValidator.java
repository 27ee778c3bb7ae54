package app.validation;

/**
 * A check of entered credentials given to CredentialDialogPresenter; CredentialDialog passes null
 * and the presenter keeps no reference (it checks the password length itself).
 */
public interface CredentialValidator {
}
