/*
 * Stores a logout ICommand that other code sets and reads; this class only holds it and never runs
 * it.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

public class ContainerProfile extends ContainerBase {
    private ICommand _commandLogout;

    public ICommand getCommandLogout() {
        return _commandLogout;
    }

    public void setCommandLogout(ICommand command) {
        _commandLogout = command;
    }
}
