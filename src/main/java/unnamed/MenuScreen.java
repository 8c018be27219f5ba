/*
 * A Screen that places commands either in soft-key slots or as list entries: an OK command takes
 * the leftCommand slot, BACK or CANCEL takes the rightCommand slot, and any other type becomes a
 * CommandEntry item. A command displaced from a taken slot is moved to a CommandEntry. fireLeft
 * and fireRight forward the slot's command to the listener.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public class MenuScreen extends Screen {

	private Command leftCommand;
	
	private Command rightCommand;
	

	protected CommandListener2 listener;
	

	public MenuScreen(String title)
	{
		listener = null;
		leftCommand = null;
		rightCommand = null;
		setTitle(title);
		
		self = this;
		setSoftKeys(null, null);
	}
	
	
	public MenuScreen(String title, Item[] items)
	{
		this(title);
		for (int i = 0; i < items.length; i++)
		{
			addItem(items[i]);
		}
	}
	
	


	public void addCommand(Command cmd)
	{
		// Re-adding a command already in a slot does nothing.
		if (cmd == leftCommand || cmd == rightCommand)
		{
			return;
		}
		
		if (cmd.getCommandType() == Command.OK)
		{
			if (leftCommand != null)
			{
				addItem(new CommandEntry(this, leftCommand));
			}
			leftCommand = cmd;
			setSoftKeys(getLeftLabel(), cmd.getLabel());
		}
		else if (cmd.getCommandType() != Command.CANCEL && cmd.getCommandType() != Command.BACK)
		{
			addItem(new CommandEntry(this, cmd));
		}
		else
		{
			if (rightCommand != null)
			{
				addItem(new CommandEntry(this, rightCommand));
			}
			rightCommand = cmd;
			setSoftKeys(cmd.getLabel(), getRightLabel());
		}
	}
	
	
	/**
	 * Clears the matching slot, or else removes the first CommandEntry holding this command; an
	 * unknown command is ignored.
	 */
	public final void removeCommand(Command cmd)
	{
		if (leftCommand == cmd)
		{
			leftCommand = null;
			setSoftKeys(getLeftLabel(), null);
			return;
		}
		else if (rightCommand == cmd)
		{
			rightCommand = null;
			setSoftKeys(null, getRightLabel());
			return;
		}
		else
		{
			Vector v = getEntries();
			for (int i = 0; i < v.size(); i++)
			{
				if (v.elementAt(i) instanceof CommandEntry && ((CommandEntry)v.elementAt(i)).command == cmd)
				{
					removeItem((CommandEntry)v.elementAt(i));
					return;
				}
			}
		}
	}
	

	protected void fireLeft()
	{
		if (leftCommand != null)
		{
			// A listener must be set before a slot command fires.
			listener.onCommand(leftCommand, this);
		}
	}
	
	
	
	protected final void fireRight()
	{
		if (rightCommand != null)
		{
			listener.onCommand(rightCommand, this);
		}
	}
	
	
	public void setListener(CommandListener2 listener)
	{
		this.listener = listener;
	}
	
	
	private MenuScreen self;


	/**
	 * Returns the self field, which the constructor sets to the instance itself.
	 */
	static MenuScreen selfOf(MenuScreen s) {
		return s.self;
	}


}
