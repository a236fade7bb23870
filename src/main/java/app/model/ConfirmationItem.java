/*
 * Pairs a CNF code with its display name, both fixed by the constructor.
 */
package app.model;

/**
 * One CNF (id and name) of a "cnfarray" reply.
 */
public class ConfirmationItem {

    private String code, name;

    public ConfirmationItem(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
