/**
 * Exports the timer, type, util, vm, db and root base packages to other modules.
 */
module aion.base {
    exports org.tormerio.base.timer;
    exports org.tormerio.base.type;
    exports org.tormerio.base.util;
    exports org.tormerio.base.vm;
    exports org.tormerio.base.db;
    exports org.tormerio.base;
}
