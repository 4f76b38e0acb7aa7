/*
 * Plugs a LadybugsEngine into the base dream service by overriding its engine factory, passing it
 * the global context.
 */
package valrarix.ladybugs;

import valrarix._engine30.BaseDreamService;
import valrarix._engine30.DreamEngine;
import valrarix._engine30.GlobalContext;

public class DreamService extends BaseDreamService {
    @Override
    protected DreamEngine createEngine() {
        return new LadybugsEngine(GlobalContext.get());
    }
}
