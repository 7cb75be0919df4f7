/*
 * A command that reports whether it can run for a given parameter, and then runs with it.
 */
package com.alsator.p865.commands;

public interface ICommand {
    boolean canExecute(Object parameter);

    void execute(Object parameter);

    interface ICommandListener {
        void commandCanExecuteChanged(ICommand command);
    }
}
