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
		setLabels(null, null);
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
		if (cmd == leftCommand || cmd == rightCommand)
		{
			return;
		}
		
		if (cmd.getCommandType() == Command.OK)
		{
			if (leftCommand != null)
			{
				addEntry(new CommandEntry(this, leftCommand));
			}
			leftCommand = cmd;
			setLabels(leftSlot(), cmd.getLabel());
		}
		else if (cmd.getCommandType() != Command.CANCEL && cmd.getCommandType() != Command.BACK)
		{
			addEntry(new CommandEntry(this, cmd));
		}
		else
		{
			if (rightCommand != null)
			{
				addEntry(new CommandEntry(this, rightCommand));
			}
			rightCommand = cmd;
			setLabels(cmd.getLabel(), rightSlot());
		}
	}
	
	
	public final void removeCommand(Command cmd)
	{
		if (leftCommand == cmd)
		{
			leftCommand = null;
			setLabels(leftSlot(), null);
			return;
		}
		else if (rightCommand == cmd)
		{
			rightCommand = null;
			setLabels(null, rightSlot());
			return;
		}
		else
		{
			Vector v = getEntries();
			for (int i = 0; i < v.size(); i++)
			{
				if (((CommandEntry)v.elementAt(i)).command == cmd)
				{
					removeEntry((CommandEntry)v.elementAt(i));
					return;
				}
			}
		}
	}
	

	protected void fireLeft()
	{
		if (leftCommand != null)
		{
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


	static MenuScreen selfOf(MenuScreen s) {
		return s.self;
	}


}
