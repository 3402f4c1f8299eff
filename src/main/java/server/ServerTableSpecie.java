/*
 * Shows species with their NCBI and TIGR releases in a scrolling table, one row per ServerSpecie.
 * The inner model reads each cell from the ServerDataSet on demand and turns release strings into
 * labels such as "NO", "Build# n" or "n - UPDATE!"; the inner renderer draws every cell, an icon
 * in column 0 and text elsewhere. Only the description column can be edited: an edit is written to
 * the ServerSpecie, to the matching row of the shared ServerParameters table, and to the server
 * through ServerRequestManager. setDataSet swaps in new data and tells the table to reload.
 */
package server;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

//----------------------------------------------
// panel containing a JScrollPane with a JTable
// displaying the installed and available
// releases for each specie
//----------------------------------------------

public class ServerTableSpecie extends JPanel
{
	private ServerTableModel	  model;
	private JTable			  table;
	private ServerTableRenderer  label		= null;
	/**
	 * sp supplies icon paths and receives description edits; srm passes those edits on to the
	 * server.
	 */
	private ServerParameters	  sp		= null;
	private ServerRequestManager srm		= null;
//----------------------------------------------
	public ServerTableSpecie(String title, ServerDataSet ccs,
							 ServerParameters sp, ServerRequestManager srm) {

		this.sp		= sp;
		this.srm	= srm;
		
		setBorder(BorderFactory.createTitledBorder(title));

		model = new ServerTableModel(ccs);
		table = new JTable(model);
		table.setRowSelectionAllowed(true);
		table.setRowHeight(35);
		table.getTableHeader().setReorderingAllowed(false);
		//load the ServerTableRenderer
		TableCellRenderer tbc = getTableCellRenderer();       
		// The same renderer is set on every column, so selection colours and centring apply
		// everywhere.
		for (int i = 0; i < model.getColumnCount(); i++)
		{
			TableColumn tc=table.getColumnModel().getColumn(i);
			tc.setCellRenderer(tbc);
		}
		initTableColumnSizes();

		JScrollPane scrollPane = new JScrollPane(table);
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
	}
//----------------------------------------------
// set the size for each column in the 
// multi line JTable
	private void initTableColumnSizes() {
	   ServerTableModel model = (ServerTableModel)table.getModel();
	   TableColumn column = null;
	   Component comp = null;
	   int headerWidth = 0;
	   TableCellRenderer headerRenderer=table.getTableHeader().getDefaultRenderer();
	   for (int i = 0; i < model.getColumnCount(); i++) {
		  column = table.getColumnModel().getColumn(i);
		  // The header renderer is called without a table, only to measure the preferred width of
		  // the header text.
		  comp = headerRenderer.getTableCellRendererComponent(
							null, column.getHeaderValue(),
							false, false, 0, 0);
		  // The first column is made 10 pixels narrower than its header; every other column
		  // matches its header width.
		  if (i == 0)
			headerWidth = comp.getPreferredSize().width-10;
		  else
			headerWidth = comp.getPreferredSize().width;
		  column.setPreferredWidth(headerWidth);
	   }
	}
//----------------------------------------------
// register a mouselistener 
	public void addListener(MouseListener ml) {
		table.addMouseListener(ml);
	}
//----------------------------------------------
// set the size of the JTable
	public void setPanelSize(Dimension size) {
		table.setVisible(false);	
		table.setPreferredScrollableViewportSize(size);
		table.setVisible(true);
	}	
//----------------------------------------------
// get back the data structure displayed 
// in the table
	public ServerDataSet getDataSet() {
		return model.getDataSet();
	}
//----------------------------------------------
// set the dataset used in the table
	public void setDataSet(ServerDataSet cs) {
		model.setDataSet(cs);
		// Without this event the JTable would keep showing the old row count and values.
		model.fireTableDataChanged();
	}
//----------------------------------------------
// get selected rows if rows only are selected
	public int[] getSelectedRows() {
		// Returns null unless whole-row selection is in effect; the constructor allows row
		// selection and leaves column selection at its default of off.
		if ((table.getColumnSelectionAllowed()) || (!table.getRowSelectionAllowed()))
			return null;

		return table.getSelectedRows();
	}
//----------------------------------------------
// get the string represented by the cell value 
	public String getValueAt(int row, int col) {
		// Indexes out of range give an empty string instead of throwing.
		if ((row<0) || (row>=model.getRowCount()) || (col<0) || (col>=model.getColumnCount()))
			return "";

		return (String)model.getValueAt(row,col);
	}
//----------------------------------------------
	private TableCellRenderer getTableCellRenderer() {
		// Created once and reused, so all columns share this single renderer.
		if (label==null)
			label = new ServerTableRenderer();
		return label;
	}
//----------------------------------------------
// the table implementation
	private class ServerTableModel extends AbstractTableModel {

		private ServerDataSet ds;
		
		private String[] columnNames = { "Specie Image"
		                     			,"Specie Name"
		                     			,"Code NCBI"
		                     			,"Installed ?"
		                     			,"Available Release"
		                     			,"Code TIGR"
		                     			,"Installed ?"
		                     			,"Available Release"
		                     			,"Status / Description"};

		public ServerTableModel (ServerDataSet ds) {
			this.ds	= ds;
		}

		public ServerDataSet getDataSet() { return ds; }

		public void setDataSet(ServerDataSet ds) {
			this.ds=ds;
		}
		public Object getValueAt(int row, int col) {
			switch(col) {
				case 0 :
				{
					// The icon is looked up by NCBI code; a code with no entry gets an ImageIcon
					// built from an empty path instead of null, so the renderer's ImageIcon cast
					// still succeeds.
					String specieCode = ds.getSpecie(row).getCodeNCBI();
					String iconPath = (String) sp.SPECIE_ICON_MAP.get( specieCode );
					if( iconPath != null) {
						return new ImageIcon(iconPath );
					}
					else {
						return new ImageIcon( "" );
					}
				}
				// Underscores become spaces, e.g. "Homo_sapiens" is shown as "Homo sapiens".
				case 1 : return ds.getSpecie(row).getSpecieName().replace('_',' ');
				
				case 2 : return ds.getSpecie(row).getCodeNCBI();
					
				case 3 :
				{
					// Integer.parseInt throws NumberFormatException on a non-numeric release
					// string; "-1" shows "NO", while for example "180" shows "Build# 180".
					int relNCBI   = Integer.parseInt(ds.getSpecie(row).getInstalledReleaseNCBI());
					if( relNCBI == -1) return new String( "NO" );
					else {
						return new String( "Build# "+relNCBI );
					}
				}
				case 4 :
				{
					int relNCBI   = Integer.parseInt(ds.getSpecie(row).getReleaseNCBI());
					int insNCBI = Integer.parseInt(ds.getSpecie(row).getInstalledReleaseNCBI());
					// if update available
					if( relNCBI > insNCBI && insNCBI>0)
						return new String( relNCBI+" - UPDATE!" );
					else
						return new String( "" + relNCBI );		
				}
				
				case 5 : return ds.getSpecie(row).getCodeTIGR();

				case 6 : 
				{
					// Same rules as the NCBI columns, applied to the TIGR fields.
					int relTIGR	  = Integer.parseInt(ds.getSpecie(row).getInstalledReleaseTIGR());
					if( relTIGR == -1) return new String( "NO");
					else {
						return new String( "Build# "+relTIGR );
					}			
				}
				case 7 :
				{
					int relTIGR   = Integer.parseInt(ds.getSpecie(row).getReleaseTIGR());
					int insTIGR = Integer.parseInt(ds.getSpecie(row).getInstalledReleaseTIGR());
					// if update available
					if( relTIGR > insTIGR && insTIGR > 0)
						return new String( relTIGR+" - UPDATE!" );
					else
						return new String( "" + relTIGR );
				}
				
				case 8 : return ds.getSpecie(row).getDescription();
				default:
					return null;
			}
		}
	  
		public int getColumnCount() { 
			return columnNames.length; 
		}

		public int getRowCount() { 
			return ds.getNbSpecies();
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}
		public Class getColumnClass(int col) {
		    // The class is taken from row 0's value, so column 0 reports ImageIcon and the others
		    // String; this requires at least one row.
		    return getValueAt(0, col).getClass();
		}
              	public boolean isCellEditable(int row, int col) {
		       	// Only the description column can be edited in place.
		       	if (col==8) return true;
			    
		       	return false; 
		
		}
		public void setValueAt(Object value, int row, int col) {
			if (col==8)
			{
				String s=(String)value;
				// The edit is stored in three places: the ServerSpecie, the row with the same
				// index in sp.AVAILABLE_SPECIES, and the server through srm, keyed by the NCBI
				// code in column 0; this relies on table rows being in AVAILABLE_SPECIES order,
				// which is how getSpecieDataSet builds them.
				ds.getSpecie(row).setDescription(s);
				fireTableDataChanged();
				// Modify the server parameters
				sp.AVAILABLE_SPECIES[row][7]=s;
				// And update the server
				srm.update_AVAILABLE_SPECIES_DESC(sp.AVAILABLE_SPECIES[row][0],s);
			}
		       	// Fires for every column, including columns whose value was not changed.
		       	fireTableCellUpdated(row, col);
		}
	}
//----------------------------------------------
// set the renderer for each line of the
// JTable. The display of a line depends on 
// the fact that it is selected or not
	private class ServerTableRenderer extends JLabel implements TableCellRenderer {
	
		public Component getTableCellRendererComponent(
			JTable table,Object value,boolean isSelected,boolean hasFocus,
			int row,int column) {
	
			// Every setting is reset on each call, because this one label paints all cells.
			setOpaque(true);
			Font font = table.getFont();
			if (isSelected) {
				setBackground(new Color(180,193,210));
				setForeground(Color.white);
				font = new Font(font.getName(),Font.BOLD,font.getSize());
			}
			else {
				setBackground(Color.white);
				setForeground(Color.black);
				font = new Font(font.getName(),Font.PLAIN,font.getSize());
			}
			setFont(font);
			setHorizontalAlignment(CENTER);
			// The icon column stays white even when its row is selected.
			if (column == 0) {
				setBackground(Color.white);
				setIcon(((ImageIcon)value));
				setText("");
			}
			else {
				// Text cells set an empty icon so that an image left over from painting a column 0
				// cell does not appear beside the text.
				setIcon(new ImageIcon(""));
				setText((String)value);
			}
			return this;
		}
	}    


}
