package com.prinonex.server.servlet;

import com.prinonex.common.MasterKeyDetails;

import java.util.Map;

/**
 * Holds the parameters, master key details and extra arguments used for encryption.
 */
public class EncryptionContext {

    /** Holds specific parameters required for encryption. */
    private Map<String, Object> parameters;

    /** Holds specific extra arguments */
    private Map<String, Object> extras;

    /** Holds master key details */
    private MasterKeyDetails keyDetails;

    /**
     * Every field stays null until a setter is called.
     */
    public EncryptionContext() {
    }


    /**
     * Creates a context without extra arguments
     *
     * @param parameters main parameters for encryption.
     * @param keyDetails master key details
     */
    public EncryptionContext(Map<String, Object> parameters, MasterKeyDetails keyDetails) {
        // The extras stay null, so readers of getExtras must handle null.
        this(parameters, keyDetails, null);
    }

    /**
     * Creates a context
     *
     * @param parameters main parameters for encryption.
     * @param keyDetails master key details
     * @param extras     extra arguments
     */
    public EncryptionContext(Map<String, Object> parameters, MasterKeyDetails keyDetails,
                             Map<String, Object> extras) {
        // The maps are stored by reference without copying, so the caller and this context share
        // them.
        this.parameters = parameters;
        this.extras = extras;
        this.keyDetails = keyDetails;

    }

    /**
     * Gets the KeyDetails
     *
     * @return returns the KeyDetails
     */
    public MasterKeyDetails getKeyDetails() {
        return keyDetails;
    }

    /**
     * Sets the KeyDetails
     *
     * @param keyDetails sets the KeyDetails
     */
    public void setKeyDetails(MasterKeyDetails keyDetails) {
        this.keyDetails = keyDetails;
    }

    /**
     * Gets the parameters
     *
     * @return returns the parameters
     */
    public Map<String, Object> getParameters() {
        return parameters;
    }

    /**
     * Sets the parameters
     *
     * @param parameters is the main parameters required for encryption
     */
    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    /**
     * Gets the extras
     *
     * @return returns the extras
     */
    public Map<String, Object> getExtras() {
        return extras;
    }

    /**
     * Sets the extras
     *
     * @param extras is the extra argument required for encryption
     */
    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }
}
