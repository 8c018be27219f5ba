/*
 * Multi-line editor in which each row of space-separated numbers is one matrix row. The inherited
 * single-line buffer holds the row under the cursor while the lines vector holds all rows, so
 * every row change first writes getText back into lines. Confirming parses the rows into a double
 * matrix, then either multiplies the previous matrix by it (multiply mode) or opens an operations
 * menu whose keys are handled in insertText. Results are rendered back into lines by setMatrix,
 * and messages go to one lazily built message screen from getMessageScreen.
 */
package evtefen;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.CommandListener2;
import unnamed.Controller;
import unnamed.ExprOps;
import unnamed.ExpressionParser;
import unnamed.GameRuntimeException;
import unnamed.Matrix;
import unnamed.MatrixDecomposition;
import unnamed.MenuController;
import unnamed.MenuScreen;
import unnamed.WrappedTextItem;

public final class MatrixEditor extends InputScreen implements CommandListener2
{
    /**
     * The entry at cursorLine can be stale while editing, because the live text of that row is in
     * the inherited buffer.
     */
    private Vector lines=new Vector(4);
    private int cursorLine=0; // Текущая строка ввода
    private int visibleRows; // Число видимых строк
    private int topRow=0; // Номер верхней отображаемой строки
    /**
     * -1 is both the reset value and the lower clamp in updateScroll, so unscrolled text is drawn
     * one pixel in from the left.
     */
    private int scrollX=-1; // Горизонтальная прокрутка
    private int viewWidth; // Доступная для отображения ширина;

    /**
     * Set by the multiply command; the next confirmation multiplies the previous matrix by the
     * newly entered one.
     */
    private boolean multiplyMode=false;

    private MenuScreen messageScreen;
    private WrappedTextItem messageBox;

    private static Command backCommand=new Command("Назад",Command.BACK,1);
    private MenuController operationsMenu;
    private static final String[] menuTitles={
            "#Операции","Перестановка","Умножить","Решить","Инверсия","Определитель"
    };

    /**
     * Parallel to menuTitles by index; every key but the first matches a command handled in
     * insertText.
     */
    private static final String[] menuKeys={ "5","transp","multiply","solve","inverse","determinant" };
    private static final int[] menuParents={0,0,0,0,0,0};
    /**
     * Last matrix parsed by onConfirm; setMatrix and transposition change only the text, not this
     * array.
     */
    private double[][] matrix;

    /**
     * Restricts entry to digits, space, point and minus; the last two entries both give minus.
     */
    private static final char[][] keyChars={
            { '0', ' ' }, { '1', '.' }, { '2' }, { '3' }, { '4' }, { '5' }, { '6' },
            { '7' }, { '8' }, { '9' }, { '-' },{'-'}
    };

    public MatrixEditor()
    {
        setTitle("Матрица");
        setText("");
        // Integer division keeps only full rows, e.g. 100 pixels of content with 14-pixel lines
        // gives 7.
        visibleRows=getContentHeight()/lineHeight;
        lines.addElement("");
        viewWidth=getWidth();
        setKeyTable(keyChars);
        removeMenuItem(getFirstMenuItem()); addMenuItem(new MatrixActionHandler(this));
    }

    protected final void paintContent(Graphics g) { // отображает текст многострочного редактора
        int rowY=0;
        for(int row=this.topRow;row<this.topRow+this.visibleRows && row<this.lines.size();row++){
            String line;
            // The cursor row comes from the live buffer because the copy in lines may be outdated.
            if(row==this.cursorLine){
                line=this.getText();
            } else {
                line=(String)this.lines.elementAt(row);
            }
            int start=0; // Первая видимая буква строки
            int width=0; // Ширина пройденных букв
            // Skips characters left of scrollX; width ends as the x of start, e.g. scrollX 25 with
            // 10-pixel characters stops at start 3, width 30.
            while(start<line.length() && width<this.scrollX){
                width+=this.font.charWidth(line.charAt(start));
                ++start;
            }
            int startX=width;
            // Строка целиком левее видимой области не рисуется
            if(start!=line.length() || width>=this.scrollX){
                int end=start;
                // Extends end until the accumulated width passes the right edge at
                // scrollX+viewWidth.
                while(end<line.length() && width<this.scrollX+this.viewWidth){
                    width+=this.font.charWidth(line.charAt(end));
                    ++end;
                }
                // Backs up one character so a glyph cut by the left edge is partly drawn rather
                // than dropped; in the example start becomes 2 and is drawn at 20-25 = -5.
                if(start!=0){
                    --start;
                    startX-=this.font.charWidth(line.charAt(start));
                }
                g.drawString(line.substring(start,end),startX-this.scrollX,rowY,Graphics.TOP|Graphics.LEFT);
                if(row==this.cursorLine){
                    // The caret is drawn only if the cursor falls inside the drawn range, at the
                    // width of the text before it minus the scroll.
                    if(this.cursor>start && this.cursor<=end){
                        int cX=this.font.substringWidth(line,0,this.cursor)-this.scrollX;
                        g.drawLine(cX,rowY,cX,rowY+this.lineHeight);
                    }
                    // Column 0 always puts the caret at x 1, whatever the scroll.
                    if(this.cursor==0){
                        g.drawLine(1,rowY,1,rowY+this.lineHeight);
                    }
                }
            }
            rowY+=this.lineHeight;
        }
    }

    protected final void onConfirm()
    {
        // Stores the live row first so parsing sees the current text.
        lines.setElementAt(getText(),cursorLine);
        try {
            double[][] oldMatrix=matrix;
            // Попробовать разобрать вектор lines, как матрицу.
            int firstLineNo=-1;
            while((firstLineNo+1)<lines.size() && ((String)lines.elementAt(firstLineNo+1)).trim().length()==0 ) firstLineNo++;
            // After the loop this points at the first non-blank row, e.g. rows "", " ", "1 2" give
            // 2; if all rows are blank it equals lines.size().
            firstLineNo++;
            if(firstLineNo==lines.size()) throw new GameRuntimeException("Пустые матрицы!");
            // Подсчитаем число строк
            int numRows=0;
            for(int i=firstLineNo;i<lines.size();i++)
                if(((String)lines.elementAt(i)).trim().length()>0) numRows++;
            // Число элементов в первой строке
            String row=((String)lines.elementAt(firstLineNo)).trim();
            // The column count comes from the first non-blank row: tokens are runs of digits, '.',
            // '-' and the exponent letter 'E' separated by spaces, so "1 -2  3.5E-4" gives 3.
            int numCols=0;
            for(int start=0;start<row.length();){
                int end;
                for(end=start;end<row.length() && isNumberChar(row.charAt(end));end++);
                numCols++;
                for(;end<row.length() && row.charAt(end)==' ';end++);
                start=end;
            }
            // Разбор элементов
            double[][] newMatrix=new double[numRows][];
            int rowNo=0;
            for(int l=firstLineNo;l<lines.size();l++){
                row=((String)lines.elementAt(l)).trim();
                if(row.length()==0) continue;
                // Every row is sized by the first row's count; surplus tokens throw at once and
                // too few are caught after the loop.
                newMatrix[rowNo]=new double[numCols];
                // Разбор одного числа в строке
                int col=0;
                for(int start=0;start<row.length();){
                    int end;
                    for(end=start;end<row.length() && isNumberChar(row.charAt(end));end++) ;
                    // The row number shown is l+1, counted over all lines including blank ones, so
                    // it matches the editor row.
                    if(col>=numCols)
                        throw new GameRuntimeException("Число элементов в 1. и "+(l+1)+". строки не равны!");
                    newMatrix[rowNo][col]=ExprOps.evaluate(ExpressionParser.parse(row.substring(start,end)));
                    col++;
                    for(;end<row.length() && row.charAt(end)==' ';end++);
                    start=end;
                }
                if(col!=numCols)
                    throw new GameRuntimeException("Число элементов в 1. и "+(l+1)+". строки не равны!");
                rowNo++;
            }
            // Committed before any operation, so a failed multiplication must restore oldMatrix
            // itself.
            this.matrix=newMatrix;
            // Отображение меню (или чего-либо другого)
            if(multiplyMode){
                // oldMatrix is the operand entered before multiply was chosen.
                Matrix a=new Matrix(oldMatrix,oldMatrix.length,oldMatrix[0].length);
                Matrix b=new Matrix(this.matrix,this.matrix.length,this.matrix[0].length);
                try {
                    Matrix result=a.times(b);
                    multiplyMode=false;
                    // Only the text shows the product; this.matrix still holds the second operand
                    // until the next confirmation parses the product.
                    setMatrix(result.getArray());
                    this.show();
                } catch (RuntimeException e) {
                    // multiplyMode stays on after a failure, so the next confirmation again
                    // multiplies by the first operand.
                    this.matrix=oldMatrix;
                    Controller menu=getMessageScreen();
                    messageBox.setLabel(e.getMessage());
                    menu.show();
                    return;

                }
            } else {
                // The operations menu is built on first use and reused afterwards.
                if(this.operationsMenu==null){
                    this.operationsMenu=new MenuController(this,"Назад");
                    this.operationsMenu.setData(menuTitles,menuKeys,menuParents);
                }
                this.operationsMenu.open();

            }
        } catch (GameRuntimeException e) {
            // Parse errors end up here before the assignment, so this.matrix keeps its earlier
            // value.
            Controller menu=getMessageScreen();
            messageBox.setLabel(e.getMessage());
            menu.show();

        }
    }

    private MenuScreen getMessageScreen()
    {
        // messageBox exists only after this has run, which is why every caller calls getMessageScreen
        // before setLabel.
        if(messageScreen==null){
            messageScreen=new MenuScreen("Матрица");
            messageBox=new WrappedTextItem();
            messageBox.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));
            messageBox.setMode(Graphics.HCENTER);
            messageScreen.addItem(messageBox);
            messageScreen.addCommand(backCommand);
            messageScreen.setListener(this);
        }
        return messageScreen;
    }

    private static boolean isNumberChar(final char c) {
        return c=='.'||(c>='0' && c<='9') || c=='-' || c=='E';
    }

    protected final void onKey(int key)
    {
        // A cursor or command key ends the multi-tap, as it does in the base class.
        if(key<0) lastKey=key;
        switch (key)
        {
        case -23: // Стирание: в начале строки склеивает её с предыдущей
            // Away from column 0, or on the first row, deletion is left to the base class.
            if(cursor==0 && cursorLine>0){
            int prevLen=((String)lines.elementAt(cursorLine-1)).length();
            String newLine=((String)lines.elementAt(cursorLine-1))+getText();
            lines.removeElementAt(cursorLine);
            cursorLine--;
            if(cursorLine<topRow) topRow=cursorLine;
            setText(newLine);
            // The cursor lands at the join point, e.g. joining "12" and "34" puts it at column 2.
            cursor=prevLen;
            } else {
                super.onKey(key);
            }
            updateScroll();
            refresh();
            return;
        case -21:
            StateController.setState(1);
            return;
        case -8:
            super.onKey(key);
            return;
        case -1: // Перемещение курсора вверх по многострочному тексту
            if (cursorLine>0) {
                // The live row is saved before setText replaces it.
                this.lines.setElementAt(this.getText(),this.cursorLine);
                if (--this.cursorLine<this.topRow) {
                    this.topRow=this.cursorLine;
                }
                final String text=(String)this.lines.elementAt(this.cursorLine);
                final int cursor=this.cursor;
                this.setText(text);
                // Keeps the column but clamps it to the new row, e.g. column 5 on a 3-character
                // row becomes 3.
                this.cursor=((cursor>text.length())?text.length():cursor);
                this.updateScroll();
            }
            this.refresh();
            break;
        case -6: // Перемещение курсора вниз по многострочному тексту
            this.lines.setElementAt(this.getText(),this.cursorLine);
            // Moving down from the last row appends an empty row, which is how new matrix rows are
            // added.
            if (this.cursorLine+1==this.lines.size()) {
                this.setText("");
                this.lines.addElement("");
                this.cursor=0;
                this.scrollX=-1;
                this.cursorLine++;
            } else {
                this.cursorLine++;
                final String text=(String)this.lines.elementAt(this.cursorLine);
                final int cursor=this.cursor;
                this.setText(text);
                this.cursor=((cursor>text.length())?text.length():cursor);
                this.updateScroll();
            }
            // Scrolls down one row once the cursor passes the bottom visible row.
            if (this.cursorLine>=this.visibleRows+this.topRow) {
                this.topRow++;
            }
            this.refresh();
            break;
        case -5: // Перемещение курсора вправо
            if (this.cursor < this.getText().length()) {
                this.cursor++;
                this.updateScroll();
                this.refresh();
                return;
            }
            // At the end of a row, moving right continues at column 0 of the next row, creating it
            // when needed.
            this.cursor = 0;
            this.onKey(-6);
            break;
        case -2: // Перемещение курсора влево
            if (this.cursor>0) {
                --this.cursor;
                this.updateScroll();
                this.refresh();
                return;
            }
            if (this.cursorLine>0) {
                // Setting the cursor to the previous row's length first means the clamp in the up
                // move keeps it at that row's end.
                this.cursor=((String) this.lines.elementAt(this.cursorLine - 1)).length();
                this.onKey(-1);
                return;
            }
            break;
        default:
            super.onKey(key);
            // Keeps the cursor visible after the base class has inserted or changed text.
            this.updateScroll();
            break;
        }
    }

    private void updateScroll() {
        // Если курсор вышел за края экрана,смещаем экран
        int cursorX=this.font.substringWidth(this.getText(),0,this.cursor);
        // Если за пределаг правой границы
        if(cursorX>scrollX+viewWidth){
            // Puts the cursor 2 pixels inside the right edge, e.g. cursorX 130 with viewWidth 100
            // and scrollX -1 gives 32, drawing the caret at 98.
            scrollX=cursorX-viewWidth+2;
        }
        // Если за левой, то присваем, и дёргаем обратно, чтобы не вылазили подсказки
        else if(cursorX<scrollX+viewWidth/3){
            // Leaves a third of the width left of the cursor, e.g. cursorX 40, viewWidth 90,
            // scrollX 32: 40 < 62, so scrollX becomes 40-30-2 = 8.
            scrollX=cursorX-viewWidth/3-2;
            if(scrollX<-1) scrollX=-1;
        }
    }
    
    public final void onCommand(Command c, Controller src){
        // Only Back from the message screen is handled; it returns to the editor.
        if(src==messageScreen && c==backCommand){
            show();
        }
    }

    public final void insertText(String cmd)
    {
        // The normal edition gets a message instead of determinant, solve or inverse;
        // transposition and multiplication stay available.
        if(StateController.isNormalEdition() && (cmd.equals("determinant") || cmd.equals("solve") || cmd.equals("inverse"))){
             Controller menu=this.getMessageScreen();
            messageBox.setLabel("Эта функция недоступна в нормальной версии только в колледже версии!");
            menu.show();
        } else if(cmd.equals("exit")){
            show();
        } else if(cmd.equals("transp")){
            StringBuffer buf=new StringBuffer();
            // Column j of matrix becomes text row j; lines is rebuilt directly and this.matrix
            // stays untouched until the next confirmation.
            lines=new Vector(matrix[0].length);
            for(int j=0;j<matrix[0].length;j++){
                buf.delete(0,buf.length());
                for(int i=0;i<matrix.length-1;i++){
                    buf.append(formatNumber(matrix[i][j])).append(' ');
                }
                buf.append(formatNumber(matrix[matrix.length-1][j]));
                lines.addElement(buf.toString());
            }
            setText((String)lines.elementAt(0));
            cursor=0;
            cursorLine=0;
            topRow=0;
            scrollX=-1;
            show();
        } else if(cmd.equals("multiply")){
            multiplyMode=true;
            // A 1x1 array resets lines, cursor and scroll to a single row before the text is
            // cleared, so the second operand starts empty while matrix keeps the first.
            setMatrix(new double[1][1]);
            this.setText("");
            show();
        } else if(cmd.equals("solve")){
            // Решение линейных уравнений.
            if(matrix[0].length<=1){
                Controller menu=getMessageScreen();
                messageBox.setLabel("Матрица слишком мала. См.справку для получения дополнительной информации.");
                menu.show();
                return;
            }
            // Splits an n x (m+1) augmented matrix into coefficients a and right side b, e.g. rows
            // "2 1 5" and "1 -1 1" give a = [[2,1],[1,-1]] and b = [5,1].
            Matrix a=new Matrix(matrix.length,matrix[0].length-1);
            Matrix b=new Matrix(matrix.length,1);
            for(int i=0;i<matrix.length;i++){
                for(int j=0;j<matrix[0].length-1;j++){
                    a.set(i,j,matrix[i][j]);
                }
                b.set(i,0,matrix[i][matrix[0].length-1]);
            }
            try {
                Matrix result=a.solve(b);
                setMatrix(result.getArray());
                this.show();
            } catch(RuntimeException e){
                // Any RuntimeException from solve produces the same fixed message.
                Controller menu=getMessageScreen();
                messageBox.setLabel("Линейная система не может быть решена или есть бесконечное решения!");
                menu.show();
            }
        } else if(cmd.equals("inverse")){
            Matrix a=new Matrix(matrix,matrix.length,matrix[0].length);
            try {
                Matrix result=a.inverse();
                setMatrix(result.getArray());
                this.show();
            } catch (RuntimeException e) {
                Controller menu=getMessageScreen();
                messageBox.setLabel("Матрица не может быть обращена !");
                menu.show();
            }
        } else if(cmd.equals("determinant")){
            String msg;
            // Only square matrices reach the determinant.
            if(matrix.length!=matrix[0].length) msg="Матрица должна быть квадратной !";
            else {
                double det=new MatrixDecomposition(new Matrix(matrix,matrix.length,matrix[0].length)).determinant();
                msg="Величина определителя: "+formatNumber(det);
            }
            Controller menu=getMessageScreen();
            messageBox.setLabel(msg);
            menu.show();

        }
    }

    private void setMatrix(final double[][] newMatrix){
        // Rows are space-separated and the cursor and scroll reset to the top left; every row is
        // sized by newMatrix[0], and at least one row is needed.
        lines=new Vector(newMatrix.length);
        StringBuffer buf=new StringBuffer();
        for(int i=0;i<newMatrix.length;i++){
            buf.delete(0,buf.length());
            for(int j=0;j<newMatrix[0].length-1;j++){
                buf.append(formatNumber(newMatrix[i][j])).append(' ');
            }
            buf.append(formatNumber(newMatrix[i][newMatrix[0].length-1]));
            lines.addElement(buf.toString());
        }
        setText((String)lines.elementAt(0));
        cursor=0;
        cursorLine=0;
        topRow=0;
        scrollX=-1;
    }

    private static String formatNumber(double value){
        // A fractional part of at most 1e-20 prints as a whole number within the long range, e.g.
        // 3.0 gives "3" and -2.5 gives "-2.5".
        if(Math.abs(value-Math.floor(value))<=1e-20 && Math.abs(value)<9.0E18){
            return Long.toString((long)value);
        } else {
            return Double.toString(value);
        }
    }
}
