/*
 * Switches the application between its screens by state number (1 main menu, 2 graph functions,
 * 3 calculator, 4 matrix editor) and shows error messages, through the engine of the MIDlet that
 * the start-up task hands over.
 */
package evtefen;

final class StateController {
    private static SLMIDlet midlet;

    static void init(SLMIDlet m) {
        midlet = m;
    }

    static void setState(int state) {
        SLMIDlet.getEngine(midlet).setState(state);
    }

    static void showError(String msg) {
        SLMIDlet.getEngine(midlet).showError(msg);
    }

    static boolean isNormalEdition() {
        return SLMIDlet.isNormalEdition(midlet);
    }
}
