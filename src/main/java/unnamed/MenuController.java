package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Controls display and logic of extensive menus.
 */
public final class MenuController implements CommandListener2 {

	private OptionList menu;

	private Command okCommand;
	private Command backCommand;
	private Command exitCommand;

	private Navigator listener;

	private String[] itemLabels;
	private String[] itemTargets;
	private int[] backIndices;

	private int currentIndex;

	/**
	 * Creates empty MenuController.
	 * To fill it up with content use <code>setData</code>.
	 */
	public MenuController()
	{
		okCommand = new Command("Ок", Command.ITEM, 1);
		backCommand = new Command("Назад", Command.BACK, 4);
		exitCommand = new Command("Выход", Command.BACK, 6);
		menu = new OptionList("Меню");
		menu.setSelectCommand(okCommand);
		menu.setListener(this);
	}
	
	
	/**
	 * Creates a new MenuController.
	 * @param top top-level navigator
	 * @param exitTitle title of exit button for top-level menu
	 */
	public MenuController(Navigator top, String exitTitle)
	{
		okCommand = new Command("Ок", Command.ITEM, 1);
		backCommand = new Command("Назад", Command.BACK, 4);
		exitCommand = new Command(exitTitle, Command.BACK, 6);
		menu = new OptionList("Меню");
		menu.setSelectCommand(okCommand);
		menu.setListener(this);
		listener = top;
	}
	
	
	/**
	 * Displays menu on screen.
	 */
	public final void show()
	{
		menu.show();
	}
	
	
	/**
	 * Opens the top-level menu and displays it.
	 */
	public final void open()
	{
		if (itemLabels[0].charAt(0) == '#')
		{
			loadMenu(0);
			currentIndex = 0;
			menu.removeCommand(backCommand);
			menu.addCommand(exitCommand);
		}
		menu.show();
	}


	private void loadMenu(int index)
	{
		int n = 0;
		menu.clear();
		menu.setTitle(itemLabels[index].substring(1));
		
		for (int i = findItem(index, 0); i != -1; i = findItem(index, ++n))
		{
			if (itemLabels[i].charAt(0) == '#')
			{
				menu.addItem(itemLabels[i].substring(1));
			}
			else
			{
				menu.addItem(itemLabels[i]);
			}
		}
	}
	
	
	private int findItem(int index, int offs)
	{
		int branchSize = Integer.parseInt(itemTargets[index]);
		int curItem = 0;
		index++;
		while (branchSize > 0)
		{
			if (curItem == offs)
			{
				return index;
			}
			if (itemLabels[index].charAt(0) == '#')
			{
				curItem++;
				int s = Integer.parseInt(itemTargets[index]);
				branchSize -= s;
				index += s;
			}
			else
			{
				curItem++;
			}
			branchSize--;
			index++;
		}
		return -1;
	}
	
	
	/**
	 * Sets content of menu items.
	 * <code>labels</code>: if label starts with '#', the item is a submenu.
	 * If so, targets[index] should contain size of submenu.
	 * Otherwise <code>targets[index]</code> is passed to the navigator when the item is chosen.
	 * backs[index] contains the index of the parent menu (top-level index is 0).
	 * @param labels labels of items
	 * @param targets item targets and submenu sizes 
	 * @param backs indexes of parent menus
	 */
	public final void setData(String[] labels, String[] targets, int[] backs)
	{
		this.itemLabels = labels;
		this.itemTargets = targets;
		this.backIndices = backs;
	}


	public final void onCommand(Command cmd, Controller scr)
	{
		if (scr == menu)
		{
			if (cmd == exitCommand)
			{
				listener.insertText("exit");
				return;
			}
			if (cmd == okCommand)
			{
				int index = menu.getSelectedIndex();
				index = findItem(currentIndex, index);
				if (itemLabels[index].charAt(0) != '#')
				{
					listener.insertText(itemTargets[index]);
					return;
				}
				loadMenu(index);
				currentIndex = index;
				menu.removeCommand(exitCommand);
				menu.addCommand(backCommand);
			}
			else if (cmd == backCommand)
			{
				String current = menu.getTitle();
				currentIndex = backIndices[currentIndex];
				loadMenu(currentIndex);
				for (int i = 0; i < menu.getItemCount(); i++)
				{
					if (((WrappedTextItem) menu.getItem(i)).getText().equals(current))
					{
						menu.setSelectedIndex(i);
						break;
					}
				}
				if (currentIndex == 0)
				{
					menu.removeCommand(backCommand);
					menu.addCommand(exitCommand);
				}
			}
		}
	}
	
	
}
