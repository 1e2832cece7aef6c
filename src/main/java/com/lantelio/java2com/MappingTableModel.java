package com.lantelio.java2com;

import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

/**
 * Table model for the Java to COM properties
 * table. Note that global field/COM name mappings
 * take precedence on the mappings determined for
 * the current class.
 *
 */
class MappingTableModel extends DefaultTableModel {

	static final int COLUMN_CHECK = 0;
	static final int COLUMN_FIELD = 1;
	static final int COLUMN_MAPPING = 2;
	static final int COLUMN_ICON = 3;

	static final ImageIcon mappedIcon = new ImageIcon(
	                    (MappingTableModel.resourceClass == null
	                       ? (MappingTableModel.resourceClass = MappingTableModel.class)
	                       : MappingTableModel.resourceClass
	                     ).getResource(decode("")));

	/** The node being managed, can change at any moment */
	private ClassNode currentNode;

	/** All field and class mappings */
	private Hashtable mappings = null;

	/**
	 * @return current node
	 */
	public ClassNode getCurrentNode() {
		return currentNode;
	}

	public MappingTableModel(Hashtable mappings) {
		super();

		this.mappings = mappings;
	}

	/**
	 * Add a global mapping.
	 *
	 * @param fieldName
	 * @param comName
	 */
	public void addGlobalMapping(String fieldName, String comName) {
		mappings.put(fieldName, comName);
		currentNode.addField(fieldName);
		this.fireTableDataChanged();
	}

	/**
	 * Remove a global mapping
	 *
	 * @param fieldName
	 */
	public void removeGlobalMapping(String fieldName) {
		mappings.remove(fieldName);
		currentNode.removeField(fieldName);
		this.fireTableDataChanged();
	}

	public void setCurrentClassNode(ClassNode node) {
		this.currentNode = node;
		this.fireTableDataChanged();
	}

	public int getRowCount() {
		return currentNode == null
				? 0
				: currentNode.getFieldCount();
	}

	public int getColumnCount() {
		return 4;
	}

	public String getColumnName(int column) {
		switch (column) {
			case COLUMN_CHECK:
				return (decode(""));
			case COLUMN_FIELD:
				return (decode(""));
			case COLUMN_ICON:
				return (" ");
			case COLUMN_MAPPING:
				return (decode(""));
			default:
				return null;
		}
	}

	static Class resourceClass;
	static Class booleanClass;
	static Class iconClass;
	static Class stringClass;

	public Class getColumnClass(int column) {
		if (column == COLUMN_CHECK)
			return booleanClass == null
				? (booleanClass = Boolean.class) : booleanClass;
		else if (column == COLUMN_ICON)
			return iconClass == null
				? (iconClass = ImageIcon.class)
				: iconClass;
		return stringClass == null
			? (stringClass = String.class) : stringClass;
	}

	/**
	 * @see javax.swing.table.TableModel
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {

		//On the global mapping node, the check column and enabled mappings are editable
		if (currentNode.isGlobalMapping() &&
			(columnIndex == COLUMN_CHECK || !"".equals(getGlobalMapping(rowIndex))))
			return true;
		if (getGlobalMapping(rowIndex) != null)
			return false;
		if (columnIndex == COLUMN_MAPPING) {
			if (getEffectiveMapping(rowIndex) == null)
				return true;
			if (getEffectiveMapping(rowIndex).equals(""))
				return false;
			return true;
		} else if (columnIndex == COLUMN_CHECK)
			return true;
		return false;
	}

	private String getEffectiveMapping(int rowIndex) {
		return getGlobalMapping(rowIndex) != null
			? getGlobalMapping(rowIndex)
			: (String) mappings.get(currentNode.getFieldSignature(rowIndex));
	}

	/**
	 * @see javax.swing.table.TableModel
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == COLUMN_FIELD)
			return currentNode.getFieldName(rowIndex);
		else if (columnIndex == COLUMN_ICON) {
			/*
			 * The following tests:
			 * - if there is a global mapping for this field
			 * - if the get of this mapping isn't from itself
			 *
			 * We want to make sure that global mappings are propagated
			 * so global mappings will display this icon when inherited
			 * by the child node (because global mappings propagate)
			 */
			if (getGlobalMapping(rowIndex) != null && !currentNode.isGlobalMapping())
				return mappedIcon;
			else
				return null;
		}

		String key = currentNode.getFieldSignature(rowIndex);
	    String currentMapping = (String) mappings.get(key);

		if(columnIndex == COLUMN_MAPPING) {
			// The table must show the effective global mapping
		   	if (getGlobalMapping(rowIndex) != null)
		   		return getGlobalMapping(rowIndex);
	    	return currentMapping == null
	    		? ""
	    		: currentMapping;
		} else if (columnIndex == COLUMN_CHECK) {
			if (getGlobalMapping(rowIndex) != null)
				return new Boolean(!"".equals(getGlobalMapping(rowIndex)));
			return currentMapping == null ?
					new Boolean(true) :
					new Boolean(!"".equals(currentMapping));
		}
		return null;
	}

	/**
	 * @return the COM name of the mapping if this row is a global mapping; null otherwise.
	 */
	public String getGlobalMapping(int rowIndex) {
		String s = currentNode.getFieldName(rowIndex);
		if (s.indexOf('(') != -1)
			s = s.substring(0, s.indexOf('('));

		return (String)mappings.get(s);
	}

	/**
	 * @see javax.swing.table.TableModel
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		if (columnIndex != COLUMN_FIELD) {
			String key = currentNode.getFieldSignature(rowIndex);
			if (columnIndex == COLUMN_MAPPING && !value.equals("")) {
				String s = (String)value;
				if (s.indexOf('(') != -1)
					s = s.substring(0, s.indexOf('('));			
				mappings.put(key, s);
				if (Main.mode == 0) return;
			}

			if (columnIndex != COLUMN_CHECK)
				return;

			if (((Boolean)value).booleanValue()) {
				mappings.remove(key);
				if (Main.mode == 0) return;
			}
			mappings.put(key, "");
			if (Main.mode == 0) return;
		}
		//We do not support editing the field name for non global mapping
		if (currentNode.isGlobalMapping()) {
			//Modify field name:
			String oldValue = (String)mappings.get(currentNode.getFieldName(rowIndex));
			String oldKey = currentNode.getFieldName(rowIndex);
			//Remove old key from mappings
			if (oldValue != null) {
				mappings.remove(oldKey);
				mappings.put(value, oldValue);
			}
			currentNode.updateFieldName(oldKey, (String)value);
			this.fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

    private static String decode(String s) {
        char[] ca = s.toCharArray();
        for (int i = 0, l = ca.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 0x2B; break;
                case 1: key = 0x2C; break;
                case 2: key = 0x22; break;
                case 3: key = 0x2D; break;
                default: key = 0x2B; break;
            }
            ca[i] ^= key;
        }
        return new String(ca);
    }
}
