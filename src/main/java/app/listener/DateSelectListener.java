/*
 * Has a single abstract method, so it can be written as a lambda.
 */
package app.listener;

/**
 * Receives the date picked in a date picker, as "d-M-yyyy" text.
 */
public interface DateSelectListener {

    void onDateSelected(String date);
}
